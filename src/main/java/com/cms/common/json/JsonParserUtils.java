/*
 * Turns JSON text into two message objects: parseRegist fills a RegisterPacket from top-level
 * keys, and parseNotificationEvent fills a NotificationInfoImpl.JsonMessage from top-level keys
 * plus a nested Data object. Each key is copied only when present, so absent keys leave the
 * object's own defaults. A JSONException is printed and swallowed, so callers always get an object
 * back, possibly only partly filled.
 */
package com.cms.common.json;

import com.cms.db.model.NotificationInfoImpl;
import com.cms.xmpp.packet.RegisterPacket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解析工具
 */
public class JsonParserUtils {

    public JsonParserUtils() {
    }

    public static RegisterPacket parseRegist(String jsonStr) {
        RegisterPacket registerPacket = new RegisterPacket();

        // Keys are read in order, so a bad value (for example a non-numeric Userid) stops parsing
        // there and keeps only the fields already set.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("Message")) {
                registerPacket.setMessage(jsonObject.getString("Message"));
            }

            if (jsonObject.has("Result")) {
                registerPacket.setResult(jsonObject.getString("Result"));
            }

            if (jsonObject.has("Rootid")) {
                registerPacket.setRootId(jsonObject.getInt("Rootid"));
            }

            if (jsonObject.has("Userid")) {
                registerPacket.setUserId(jsonObject.getInt("Userid"));
            }

            if (jsonObject.has("Digest")) {
                registerPacket.setDigest(jsonObject.getString("Digest"));
            }

            // Both Rootid and RootId set the root id; RootId is read later, so it wins when both
            // keys exist.
            if (jsonObject.has("RootId")) {
                registerPacket.setRootId(jsonObject.getInt("RootId"));
            }
            if (jsonObject.has("CompanyName")) {
                registerPacket.setCompanyName(jsonObject.getString("CompanyName"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The raw input is stored even when parsing failed, so the caller can still see the
        // original text.
        registerPacket.setJsonMsg(jsonStr);
        return registerPacket;

    }

    public static NotificationInfoImpl.JsonMessage parseNotificationEvent(String jsonStr) {

        NotificationInfoImpl.JsonMessage registerPacket = new NotificationInfoImpl.JsonMessage();

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("Type")) {
                registerPacket.setOperate(jsonObject.getString("Type"));
            }
            if (jsonObject.has("RootId")) {
                registerPacket.setRootId(jsonObject.getInt("RootId"));
            }

            if (jsonObject.has("UserId")) {
                registerPacket.setUserId(jsonObject.getInt("UserId"));
            }

            // Operate inside Data overwrites the value taken from Type, since both go to
            // setOperate; for example Type "a" with Data.Operate "b" yields "b".
            if (jsonObject.has("Data")) {
                // Data must be a JSON object; otherwise getJSONObject throws and ModuleName below
                // is never read.
                JSONObject objectTemp = jsonObject.getJSONObject("Data");
                if (objectTemp.has("Operate")) {
                    registerPacket.setOperate(objectTemp.getString("Operate"));
                }

                if (objectTemp.has("ReplyId")) {
                    registerPacket.setReplayId(objectTemp.getInt("ReplyId"));
                }
                if (objectTemp.has("Message")) {
                    registerPacket.setMessage(objectTemp.getString("Message"));
                }
                if (objectTemp.has("SocietyId")) {
                    registerPacket.societyId = objectTemp.getInt("SocietyId");
                }
                if (objectTemp.has("Id")) {
                    registerPacket.id = objectTemp.getInt("Id");
                }
                if (objectTemp.has("ToUserId")) {
                    registerPacket.toUserId = objectTemp.getInt("ToUserId");
                }
                if (objectTemp.has("CommentId")) {
                    registerPacket.commentId = objectTemp.getInt("CommentId");
                }
            }
            if (jsonObject.has("ModuleName")) {
                registerPacket.moduleName = jsonObject.getString("ModuleName");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return registerPacket;
    }
}
