/*
 * Builds a TicketNewPacket from the query element of an IQ, reading it with an XmlPullParser.
 * parseIQ first copies the request-flag attributes of the query start tag onto the packet. It then
 * steps through the events inside query and passes each recognised section element to a private
 * helper. That helper reads the section's attributes and child entries into a model object, which
 * is then stored on the packet. All helpers share the one parser cursor. List readers advance it
 * up to the section's closing tag, while single-element readers take only the attributes of the
 * current tag and leave the cursor where it is. The isgetefficiencynfolist flag is read from the
 * query attributes before any section, and it decides which child elements an efficiencys section
 * is read as.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.TicketNewPacket;
import com.cms.xmpp.packet.model.EfficiencyCycleInfo;
import com.cms.xmpp.packet.model.EfficiencyCyclesInfo;
import com.cms.xmpp.packet.model.EfficiencyExchangeInfo;
import com.cms.xmpp.packet.model.EfficiencyExchangesInfo;
import com.cms.xmpp.packet.model.EfficiencyInfo;
import com.cms.xmpp.packet.model.EfficiencyLevelsetInfo;
import com.cms.xmpp.packet.model.EfficiencyLevelsetsInfo;
import com.cms.xmpp.packet.model.EfficiencyMyhistoryawardInfo;
import com.cms.xmpp.packet.model.EfficiencyMyhistoryawardsInfo;
import com.cms.xmpp.packet.model.EfficiencyProductInfo;
import com.cms.xmpp.packet.model.EfficiencyProductsInfo;
import com.cms.xmpp.packet.model.EfficiencyPunishInfo;
import com.cms.xmpp.packet.model.EfficiencyPunishsInfo;
import com.cms.xmpp.packet.model.EfficiencyPunishsetInfo;
import com.cms.xmpp.packet.model.EfficiencyRankingInfo;
import com.cms.xmpp.packet.model.EfficiencyRankingsInfo;
import com.cms.xmpp.packet.model.EfficiencyRewardInfo;
import com.cms.xmpp.packet.model.EfficiencyRewardsInfo;
import com.cms.xmpp.packet.model.EfficiencyRewardsetInfo;
import com.cms.xmpp.packet.model.EfficiencyTeamRankingInfo;
import com.cms.xmpp.packet.model.EfficiencyTypesetInfo;
import com.cms.xmpp.packet.model.EfficiencyTypesetsInfo;
import com.cms.xmpp.packet.model.EfficiencysInfo;
import com.cms.xmpp.packet.model.TicketEfficiencydetailsInfo;
import com.cms.xmpp.packet.model.TicketnewExecsInfo;
import com.cms.xmpp.packet.model.TicketnewInfo;
import com.cms.xmpp.packet.model.TicketnewReplyInfo;
import com.cms.xmpp.packet.model.TicketsNewInfo;
import com.cms.xmpp.packet.model.TicketsNewRepliesInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * The class has no fields, so all state for one parse lives in the packet and model objects
 * created inside parseIQ and in the parser passed to it.
 */
public class TicketNewProvider implements IQProvider {


    /**
     * static-access is suppressed because constants such as START_TAG are read through the parser
     * instance instead of through XmlPullParser. The method expects the parser to stand on the
     * query start tag. It returns when it reaches a closing query tag or the end of the document.
     */
    @SuppressWarnings("static-access")
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        // A new packet is built on every call. Flags and sections that do not appear in the XML
        // keep whatever values the packet class starts them with.
        TicketNewPacket packet = new TicketNewPacket();
        // The current event is read without advancing, so the attributes of the query start tag
        // can be taken before the loop below makes its first call to next().
        int eventType = parser.getEventType();
        if (eventType == parser.START_TAG) {
            String namespace = parser.getName();
            // The match ignores case, so "Query" is accepted too. If the parser stands on some
            // other element, no flag is set, but the section loop below still runs.
            if (namespace.equalsIgnoreCase("query")) {
                // Unknown attribute names fall through every branch and are ignored. Every
                // recognised flag goes through Integer.parseInt, so an empty or non-numeric value
                // such as "yes" throws NumberFormatException, and that exception leaves parseIQ.
                int count = parser.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    String name = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if (name.equalsIgnoreCase("isgetmyticketlist")) {
                        packet.isgetmyticketlist = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("isaddrecordreplies")) {
                        packet.isaddrecordreplies = Integer.parseInt(value);
                        /** 绩效 */
                    } else if (name.equalsIgnoreCase("isgetefficiencydetails")) {
                        // From here on the value is fetched again with getAttributeValue(i); it is
                        // the same string already held in value.
                        packet.isgetefficiencydetails = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("isgetrankinglist")) {
                        packet.isgetrankinglist = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("isgetteamrankinglist")) {
                        packet.isgetteamrankinglist = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("isgethonorwalllist")) {
                        packet.isgethonorwalllist = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("isgetefficiencynfolist")) {
                        // This is the flag checked later for the efficiencys section: when it
                        // equals 1, that section's children are read as record elements rather
                        // than efficiency elements.
                        packet.isgetefficiencynfolist = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("isgetproductlist")) {
                        packet.isgetproductlist = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("isgetexchangedetails")) {
                        packet.isgetexchangedetails = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("isaddexchange")) {
                        packet.isaddexchange = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("isgetexchangelist")) {
                        packet.isgetexchangelist = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("isgetpunishlist")) {
                        packet.isgetpunishlist = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("isgetrewardlist")) {
                        packet.isgetrewardlist = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("isgettypesetlist")) {
                        packet.isgettypesetlist = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("isgetlevelsetlist")) {
                        packet.isgetlevelsetlist = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("isgetmyhistoryawardlist")) {
                        packet.isgetmyhistoryawardlist = Integer.parseInt(parser.getAttributeValue(i));
                    }

                }

            }
        }
        // Main dispatch loop. Each list helper returns with the cursor on its section's closing
        // tag, and the next() at the top of the next pass moves beyond it. getName() gives null
        // for text events. Every branch tests the event type first, so the && stops before
        // equalsIgnoreCase is called on null. Events that match no branch are simply skipped, such
        // as whitespace, unknown elements and closing tags that no helper consumed.
        while (true) {
            eventType = parser.next();
            String namespace = parser.getName();
            // Section of ticket records. Its paging and filter attributes are read first.
            // parseTickRecods then consumes every record up to the closing tickets tag, and the
            // finished container is stored on the packet. A second tickets element would replace
            // the first, because the field is assigned, not merged.
            if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("tickets")) {
                //新的申诉记录
                TicketsNewInfo infos = new TicketsNewInfo();
                int count = parser.getAttributeCount();
                // page, size, ticketstate, ticketid, itemcount, recordid, percents and result must
                // be whole numbers. begintime, endtime, reason and message are kept as the raw
                // attribute strings, with no date or format check.
                for (int i = 0; i < count; i++) {
                    String name = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if (name.equalsIgnoreCase("page")) {
                        infos.page = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("size")) {
                        infos.size = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("begintime")) {
                        infos.begintime = value;
                    } else if (name.equalsIgnoreCase("endtime")) {
                        infos.endtime = value;
                    } else if (name.equalsIgnoreCase("ticketstate")) {
                        infos.ticketstate = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("ticketid")) {
                        infos.ticketid = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("itemcount")) {
                        infos.itemcount = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("recordid")) {
                        infos.recordid = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("percents")) {
                        infos.percents = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("reason")) {
                        infos.reason = value;
                    } else if (name.equalsIgnoreCase("result")) {
                        infos.result = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("message")) {
                        infos.message = value;
                    }
                }
                // Here T is TicketsNewInfo, so each finished record is added through
                // TicketsNewInfo.addRecord, and the scan ends at the closing tickets tag.
                parseTickRecods(infos, parser);
                packet.ticketsNewInfo = infos;
            } else if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("efficiencydetails")) {
                // parseEfficiencydetails reads only the attributes and never calls next(). The
                // children and closing tag of efficiencydetails therefore come back through this
                // loop. They match no branch unless one of them carries a section name handled
                // here.
                parseEfficiencydetails(packet, parser);
            } else if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("rankings")) {
                // The ranking filter attributes are read here. departid must be an integer;
                // begintime and endtime stay strings.
                EfficiencyRankingsInfo infos = new EfficiencyRankingsInfo();
                int count = parser.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    String name = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if (name.equalsIgnoreCase("page")) {
                        infos.page = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("size")) {
                        infos.size = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("begintime")) {
                        infos.begintime = value;
                    } else if (name.equalsIgnoreCase("endtime")) {
                        infos.endtime = value;
                    } else if (name.equalsIgnoreCase("itemcount")) {
                        infos.itemcount = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("departid")) {
                        infos.departid = Integer.parseInt(value);
                    }
                }

                // The container is stored before its entries are parsed. The packet holds the same
                // object, so the ranking rows added by the next call are visible through the
                // packet.
                packet.efficiencyRankingsInfo = infos;
                // Consumes ranking and teamranking children up to the closing rankings tag.
                parseEfficiencyRankings(infos, parser);
            } else if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("efficiencys")) {
                //我的绩效
                EfficiencysInfo infos = new EfficiencysInfo();
                // Attributes of the efficiencys start tag. isreward, userid and fromid are
                // integers; recorddate is kept as a string.
                int count = parser.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    String name = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if (name.equalsIgnoreCase("page")) {
                        infos.page = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("size")) {
                        infos.size = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("begintime")) {
                        infos.begintime = value;
                    } else if (name.equalsIgnoreCase("endtime")) {
                        infos.endtime = value;
                    } else if (name.equalsIgnoreCase("itemcount")) {
                        infos.itemcount = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("isreward")) {
                        infos.isreward = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("userid")) {
                        infos.userid = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("fromid")) {
                        infos.fromid = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("recorddate")) {
                        infos.recorddate = value;
                    }
                }

                // Example: if the query carried isgetefficiencynfolist="1", the children are read
                // as record elements, each with its own execs and replies, and are added through
                // EfficiencysInfo.addRecord. With any other flag value, efficiency elements are
                // read into infos.efficiencys. Either helper stops on the closing efficiencys tag,
                // so the flag must already be set when this section is reached.
                if (packet.isgetefficiencynfolist == 1) {
                    parseTickRecods(infos, parser);
                } else {
                    parseMyEfficiencys(infos, parser);
                }
                packet.efficiencysInfo = infos;
            } else if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("cycles")) {
                // Paging attributes of the top-level cycles section; all three are integers.
                EfficiencyCyclesInfo infos = new EfficiencyCyclesInfo();
                int count = parser.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    String name = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if (name.equalsIgnoreCase("page")) {
                        infos.page = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("size")) {
                        infos.size = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("itemcount")) {
                        infos.itemcount = Integer.parseInt(value);
                    }
                }

                // The same cycle reader also serves the cycles element nested inside exchanges. It
                // stops at the first closing cycles tag.
                parseCycles(infos, parser);
                packet.efficiencyCyclesInfo = infos;
            } else if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("products")) {
                // Only page, size and itemcount are read from the products tag; each must be an
                // integer.
                EfficiencyProductsInfo infos = new EfficiencyProductsInfo();
                int count = parser.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    String name = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if (name.equalsIgnoreCase("page")) {
                        infos.page = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("size")) {
                        infos.size = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("itemcount")) {
                        infos.itemcount = Integer.parseInt(value);
                    }
                }

                parseProducts(infos, parser);
                packet.efficiencyProductsInfo = infos;
            } else if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("exchanges")) {
                // All recognised exchanges attributes are integers. A fractional score such as
                // exchangescore="12.5" makes Integer.parseInt throw, and parseIQ fails.
                EfficiencyExchangesInfo infos = new EfficiencyExchangesInfo();
                int count = parser.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    String name = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if (name.equalsIgnoreCase("cycleid")) {
                        infos.cycleid = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("iscurrentcycle")) {
                        infos.iscurrentcycle = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("exchangescore")) {
                        infos.exchangescore = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("canexchangescore")) {
                        infos.canexchangescore = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("efficiencyscore")) {
                        infos.efficiencyscore = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("punishrequest")) {
                        infos.punishrequest = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("rewardrequest")) {
                        infos.rewardrequest = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("productid")) {
                        infos.productid = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("state")) {
                        infos.state = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("page")) {
                        infos.page = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("size")) {
                        infos.size = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("itemcount")) {
                        infos.itemcount = Integer.parseInt(value);
                    }
                }
                //兑换
                exchangesLoop:
                while (true) {
                    // Inner loop over the exchanges children. cycles, punishset and rewardset are
                    // handled as they arrive. The first exchange start tag passes control to
                    // parseExchanges, which reads that exchange and every later event up to the
                    // closing exchanges tag. cycles, punishset or rewardset elements that come
                    // after the first exchange therefore reach parseExchanges, which reads only
                    // exchange elements.
                    eventType = parser.next();
                    namespace = parser.getName();
                    // Only the cycle children are collected, into a new container; attributes on
                    // this nested cycles tag are not read. parseCycles leaves the cursor on the
                    // closing cycles tag, and the loop carries on.
                    if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("cycles")) {
                        EfficiencyCyclesInfo cyclesInfos = new EfficiencyCyclesInfo();
                        parseCycles(cyclesInfos, parser);
                        infos.cycles = cyclesInfos;
                    } else if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("punishset")) {
                        //惩罚项
                        parsePunishset(infos, parser);
                    } else if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("rewardset")) {
                        //奖励项
                        parseRewardset(infos, parser);
                    } else if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("exchange")) {
                        //兑换列表
                        parseExchanges(infos, parser);
                        // No further next() is needed, because parseExchanges has already stopped
                        // on the closing exchanges tag.
                        break exchangesLoop;
                    } else if(eventType == parser.END_TAG && namespace.equalsIgnoreCase("exchanges")){
                        // This branch is taken when the exchanges element holds no exchange child,
                        // so parseExchanges never runs.
                        break exchangesLoop;
                    } else if(eventType == parser.END_TAG && namespace.equalsIgnoreCase("query")){
                        // A closing query tag also ends this inner loop.
                        break exchangesLoop;
                    }

                }

                // Stored after the inner loop, with the cycles, punishset, rewardset and exchange
                // list that were found attached.
                packet.efficiencyExchangesInfo = infos;
            } else if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("punishs")) {
                //绩效统计 - 惩罚记录
                EfficiencyPunishsInfo infos = new EfficiencyPunishsInfo();
                // userids is kept as one raw string and is not split here. page, size, itemcount,
                // cycleid and punishtypeid must be integers.
                int count = parser.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    String name = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if (name.equalsIgnoreCase("page")) {
                        infos.page = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("size")) {
                        infos.size = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("itemcount")) {
                        infos.itemcount = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("userids")) {
                        infos.userids = value;
                    } else if (name.equalsIgnoreCase("cycleid")) {
                        infos.cycleid = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("punishtypeid")) {
                        infos.punishtypeid = Integer.parseInt(value);
                    }
                }

                // Collects punish children up to the closing punishs tag.
                parsePunishs(infos, parser);
                packet.efficiencyPunishsInfo = infos;
            } else if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("rewards")) {
                //绩效统计 - 奖励记录
                EfficiencyRewardsInfo infos = new EfficiencyRewardsInfo();
                // Same paging and filter attributes as the punishs section, without punishtypeid.
                int count = parser.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    String name = parser.getAttributeName(i);
                    String value = parser.getAttributeValue(i);
                    if (name.equalsIgnoreCase("page")) {
                        infos.page = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("size")) {
                        infos.size = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("itemcount")) {
                        infos.itemcount = Integer.parseInt(value);
                    } else if (name.equalsIgnoreCase("userids")) {
                        infos.userids = value;
                    } else if (name.equalsIgnoreCase("cycleid")) {
                        infos.cycleid = Integer.parseInt(value);
                    }
                }

                // Collects reward children up to the closing rewards tag.
                parseRewards(infos, parser);
                packet.efficiencyRewardsInfo = infos;
            } else if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("typesets")) {
                //行为意向
                EfficiencyTypesetsInfo infos = new EfficiencyTypesetsInfo();

                // No attributes are read from the typesets tag itself; only its typeset children
                // are collected, up to the closing typesets tag.
                parseTypesets(infos, parser);
                packet.efficiencyTypesetsInfo = infos;
            } else if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("levelsets")) {
                //绩效等级
                EfficiencyLevelsetsInfo infos = new EfficiencyLevelsetsInfo();

                // Like typesets, only the levelset children are read, up to the closing levelsets
                // tag.
                parseLevelsets(infos, parser);
                packet.efficiencyLevelsetsInfo = infos;
            } else if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("myhistoryawards")) {
                //我的获奖记录
                EfficiencyMyhistoryawardsInfo infos = new EfficiencyMyhistoryawardsInfo();

                // Only the myhistoryaward children are read, up to the closing myhistoryawards
                // tag.
                parseMyhistoryawards(infos, parser);
                packet.efficiencyMyhistoryawardsInfo = infos;
            } else if (eventType == parser.END_TAG && namespace.equalsIgnoreCase("query")
                    || eventType == XmlPullParser.END_DOCUMENT) {
                // && binds tighter than ||, so the test is (closing tag named query) or
                // END_DOCUMENT. The END_DOCUMENT case ends the loop even if the input ends before
                // the query element closes.
                break;
            }


        }
        // Only the sections that appeared in the XML are filled in; the other fields keep their
        // initial values.
        return packet;
    }

    /**
     * 申诉记录
     *
     * @param infos
     * @param parser
     * @throws Exception
     */
    @SuppressWarnings("static-access")
    private <T> void parseTickRecods(T infos, XmlPullParser parser) throws Exception {
        // Generic, so one record reader serves both TicketsNewInfo (the tickets section) and
        // EfficiencysInfo (the efficiencys section). The runtime type of the container decides
        // where each record is added and which closing tag ends the scan. A record's attributes
        // are read from its start tag. The record is added only at its closing tag, after its
        // execs and replies have been attached.
        recordLoop:
        while (true) {
            int eventType = parser.next();
            String namespace = parser.getName();
            if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("record")) {
                // Most fields are integers, and calcscore is a float. For example, score="3" and
                // calcscore="3.5" both parse, but score="3.5" throws NumberFormatException.
                // recorddate, recordmsg and createtime stay strings.
                int count = parser.getAttributeCount();
                TicketnewInfo info = new TicketnewInfo();
                for (int i = 0; i < count; i++) {
                    String name = parser.getAttributeName(i);
                    if (name.equalsIgnoreCase("recordid")) {
                        info.recordid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("userid")) {
                        info.userid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("isreward")) {
                        info.isreward = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("fromid")) {
                        info.fromid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("recorddate")) {
                        info.recorddate = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("recordmsg")) {
                        info.recordmsg = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("setid")) {
                        info.setid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("typeid")) {
                        info.typeid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("modelid")) {
                        info.modelid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("score")) {
                        info.score = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("calcscore")) {
                        info.calcscore = Float.parseFloat(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("createtime")) {
                        info.createtime = parser.getAttributeValue(i);
                    }
                }
                //申诉执行
                execsLoop:
                while (true) {
                    // Scans the inside of one record. Only the execs start tag, the replies start
                    // tag and the closing record tag are acted on; any other event is skipped.
                    eventType = parser.next();
                    namespace = parser.getName();
                    if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("execs")) {
                        // parseNewExecs takes the attributes of this execs tag and does not
                        // advance. If a record holds several execs elements, only the last one
                        // remains on info.
                        parseNewExecs(info, parser);
                    } else if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("replies")) {
                        // A new replies container is made for each replies element. A second
                        // replies element in the same record replaces the first, because the field
                        // is assigned.
                        TicketsNewRepliesInfo rinfos = new TicketsNewRepliesInfo();
                        info.ticketsNewRepliesInfo = rinfos;
                        //申诉回复
                        parseNewReplies(rinfos, parser);
                    } else if (eventType == parser.END_TAG && namespace.equalsIgnoreCase("record")) {
                        // The record goes to whichever container type was passed in. A container
                        // of any other type receives no records.
                        if (infos instanceof TicketsNewInfo) {
                            ((TicketsNewInfo) infos).addRecord(info);
                        } else if (infos instanceof EfficiencysInfo) {
                            ((EfficiencysInfo) infos).addRecord(info);
                        }
                        // Once the record closes, control returns to the outer loop, which waits
                        // for the next record or for the container's closing tag.
                        break execsLoop;
                    }
                }
            } else if (eventType == parser.END_TAG && (infos instanceof TicketsNewInfo && namespace.equalsIgnoreCase("tickets")
                    || infos instanceof EfficiencysInfo && namespace.equalsIgnoreCase("efficiencys"))) {
                // && binds tighter than ||, so each container type is paired with its own closing
                // tag. With a TicketsNewInfo, the closing tickets tag ends the scan and the
                // closing efficiencys tag does not; with an EfficiencysInfo it is the other way
                // round.
                break recordLoop;
            }
        }
    }

    /**
     * 执行列表
     *
     * @param infos
     * @param parser
     * @throws Exception
     */
    private void parseNewExecs(TicketnewInfo infos, XmlPullParser parser) throws Exception {

        // Single-element reader: it takes the attributes of the execs start tag the caller stands
        // on and never calls next(). The caller's loop then sees the children and closing tag of
        // execs, and skips them unless they are named replies or record.
        int count = parser.getAttributeCount();
        TicketnewExecsInfo info = new TicketnewExecsInfo();
        for (int i = 0; i < count; i++) {
            String name = parser.getAttributeName(i);

            if (name.equalsIgnoreCase("execid")) {
                // execid, recordid, userid, state and percents must be integers. feedback and
                // createtime are kept as strings.
                info.execid = Integer.parseInt(parser.getAttributeValue(i));
            } else if (name.equalsIgnoreCase("recordid")) {
                info.recordid = Integer.parseInt(parser.getAttributeValue(i));
            } else if (name.equalsIgnoreCase("userid")) {
                info.userid = Integer.parseInt(parser.getAttributeValue(i));
            } else if (name.equalsIgnoreCase("state")) {
                info.state = Integer.parseInt(parser.getAttributeValue(i));
            } else if (name.equalsIgnoreCase("percents")) {
                info.percents = Integer.parseInt(parser.getAttributeValue(i));
            } else if (name.equalsIgnoreCase("feedback")) {
                info.feedback = parser.getAttributeValue(i);
            } else if (name.equalsIgnoreCase("createtime")) {
                info.createtime = parser.getAttributeValue(i);
            }
        }
        // The exec is assigned, not appended, so a record carries at most one exec.
        infos.ticketnewExecsInfo = info;
    }

    /**
     * 回复列表
     *
     * @param infos
     * @param parser
     * @throws Exception
     */
    @SuppressWarnings("static-access")
    private void parseNewReplies(TicketsNewRepliesInfo infos, XmlPullParser parser) throws Exception {
        // Collects each reply element up to the closing replies tag. An empty replies element
        // leaves the container with no replies but still attached to the record.
        replyLoop:
        while (true) {
            int eventType = parser.next();
            String namespace = parser.getName();
            if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("reply")) {
                // replyid, recordid, userid and percents must be integers; reason and createtime
                // stay strings.
                int count = parser.getAttributeCount();
                TicketnewReplyInfo info = new TicketnewReplyInfo();
                for (int i = 0; i < count; i++) {
                    String name = parser.getAttributeName(i);

                    if (name.equalsIgnoreCase("replyid")) {
                        info.replyid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("recordid")) {
                        info.recordid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("userid")) {
                        info.userid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("percents")) {
                        info.percents = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("reason")) {
                        info.reason = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("createtime")) {
                        info.createtime = parser.getAttributeValue(i);
                    }
                }
                // Each reply is added at its start tag. Any content nested inside a reply is
                // passed over by the later passes of this loop.
                infos.addTicketReply(info);
            } else if (eventType == parser.END_TAG && namespace.equalsIgnoreCase("replies")) {
                break replyLoop;
            }
        }
    }

    /**
     * 绩效统计
     *
     * @param packet
     * @param parser
     * @throws Exception
     */
    private void parseEfficiencydetails(TicketNewPacket packet, XmlPullParser parser) throws Exception {
        // Unlike the other readers, the attribute parsing here sits inside try/catch. A bad number
        // stops the reading at that attribute and prints the stack trace, and the partly filled
        // object is still stored. Example: with cycleid="4", then cyclename, then levelindex="x",
        // cycleid is 4 and cyclename is set, but levelindex and every later attribute keep their
        // initial values. The cursor is not moved.
        int count = parser.getAttributeCount();
        TicketEfficiencydetailsInfo info = new TicketEfficiencydetailsInfo();
        try {
            for (int i = 0; i < count; i++) {
                String name = parser.getAttributeName(i);
                if (name.equalsIgnoreCase("cycleid")) {
                    info.cycleid = Integer.parseInt(parser.getAttributeValue(i));
                } else if (name.equalsIgnoreCase("cyclename")) {
                    info.cyclename = parser.getAttributeValue(i);
                } else if (name.equalsIgnoreCase("begintime")) {
                    info.begintime = parser.getAttributeValue(i);
                } else if (name.equalsIgnoreCase("endtime")) {
                    info.endtime = parser.getAttributeValue(i);
                } else if (name.equalsIgnoreCase("levelindex")) {
                    info.levelindex = Integer.parseInt(parser.getAttributeValue(i));
                } else if (name.equalsIgnoreCase("levelname")) {
                    info.levelname = parser.getAttributeValue(i);
                } else if (name.equalsIgnoreCase("efficiencyscore")) {
                    // efficiencyscore and departefficencyscore are parsed as floats. warningscore
                    // is kept as a string, so no number check applies to it.
                    info.efficiencyscore = Float.parseFloat(parser.getAttributeValue(i));
                } else if (name.equalsIgnoreCase("personalranking")) {
                    info.personalranking = Integer.parseInt(parser.getAttributeValue(i));
                } else if (name.equalsIgnoreCase("departid")) {
                    info.departid = Integer.parseInt(parser.getAttributeValue(i));
                } else if (name.equalsIgnoreCase("departname")) {
                    info.departname = parser.getAttributeValue(i);
                } else if (name.equalsIgnoreCase("departranking")) {
                    info.departranking = Integer.parseInt(parser.getAttributeValue(i));
                } else if (name.equalsIgnoreCase("departefficencyscore")) {
                    info.departefficencyscore = Float.parseFloat(parser.getAttributeValue(i));
                } else if (name.equalsIgnoreCase("departpersonalranking")) {
                    info.departpersonalranking = Integer.parseInt(parser.getAttributeValue(i));
                } else if (name.equalsIgnoreCase("warningname")) {
                    info.warningname = parser.getAttributeValue(i);
                } else if (name.equalsIgnoreCase("warningimg")) {
                    info.warningimg = parser.getAttributeValue(i);
                } else if (name.equalsIgnoreCase("warningscore")) {
                    info.warningscore = parser.getAttributeValue(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The object is assigned even after a caught parse error, so the packet never lacks
        // details when the element was present.
        packet.ticketEfficiencydetailsInfo = info;
    }

    /**
     * 排行榜
     *
     * @param infos
     * @param parser
     * @throws Exception
     */
    @SuppressWarnings("static-access")
    private void parseEfficiencyRankings(EfficiencyRankingsInfo infos, XmlPullParser parser) throws Exception {
        // ranking and teamranking children may come in any order, even interleaved, and go into
        // two separate lists. The loop ends at the first closing rankings tag.
        rolesLoop:
        while (true) {
            int eventType = parser.next();
            String namespace = parser.getName();
            if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("ranking")) {
                // num, userid, roleid, departid and sex must be integers, and calcscore is a
                // float. realname, rolename, departname, levelname, jointime and avatar stay
                // strings.
                int count = parser.getAttributeCount();
                EfficiencyRankingInfo info = new EfficiencyRankingInfo();
                for (int i = 0; i < count; i++) {
                    String name = parser.getAttributeName(i);

                    if (name.equalsIgnoreCase("num")) {
                        info.num = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("realname")) {
                        info.realname = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("userid")) {
                        info.userid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("roleid")) {
                        info.roleid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("rolename")) {
                        info.rolename = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("departid")) {
                        info.departid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("departname")) {
                        info.departname = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("calcscore")) {
                        info.calcscore = Float.parseFloat(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("levelname")) {
                        info.levelname = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("jointime")) {
                        info.jointime = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("sex")) {
                        info.sex = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("avatar")) {
                        info.avatar = parser.getAttributeValue(i);
                    }
                }
                // Rows are appended in document order; num is read but not used to sort.
                infos.rankings.add(info);
            } else if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("teamranking")) {
                //团队排行
                int count = parser.getAttributeCount();
                // A team row has its own model type. It shares num, departid, departname,
                // calcscore, realname, sex and avatar with a ranking row, but has no user or role
                // fields.
                EfficiencyTeamRankingInfo info = new EfficiencyTeamRankingInfo();
                for (int i = 0; i < count; i++) {
                    String name = parser.getAttributeName(i);

                    if (name.equalsIgnoreCase("num")) {
                        info.num = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("departid")) {
                        info.departid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("departname")) {
                        info.departname = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("calcscore")) {
                        info.calcscore = Float.parseFloat(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("realname")) {
                        info.realname = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("sex")) {
                        info.sex = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("avatar")) {
                        info.avatar = parser.getAttributeValue(i);
                    }

                }
                // Team rows are appended in document order to the list named teamRangkings.
                infos.teamRangkings.add(info);
            } else if (eventType == parser.END_TAG && namespace.equalsIgnoreCase("rankings")) {
                break rolesLoop;
            }
        }
    }

    /**
     * 我的绩效
     *
     * @param infos
     * @param parser
     * @throws Exception
     */
    @SuppressWarnings("static-access")
    private void parseMyEfficiencys(EfficiencysInfo infos, XmlPullParser parser) throws Exception {
        // Used for efficiencys whenever isgetefficiencynfolist is not 1. Only efficiency children
        // are collected, up to the closing efficiencys tag; record children are skipped here.
        efficiencysLoop:
        while (true) {
            int eventType = parser.next();
            String namespace = parser.getName();
            if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("efficiency")) {
                // userid, departid, fromid, important, modelid and score must be integers, and
                // calcscore is a float. title, recorddate and createtime stay strings.
                int count = parser.getAttributeCount();
                EfficiencyInfo info = new EfficiencyInfo();
                for (int i = 0; i < count; i++) {
                    String name = parser.getAttributeName(i);
                    if (name.equalsIgnoreCase("userid")) {
                        info.userid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("departid")) {
                        info.departid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("fromid")) {
                        info.fromid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("title")) {
                        info.title = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("important")) {
                        info.important = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("modelid")) {
                        info.modelid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("score")) {
                        info.score = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("calcscore")) {
                        info.calcscore = Float.parseFloat(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("recorddate")) {
                        info.recorddate = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("createtime")) {
                        info.createtime = parser.getAttributeValue(i);
                    }
                }

                // Appended in document order.
                infos.efficiencys.add(info);
            } else if (eventType == parser.END_TAG && namespace.equalsIgnoreCase("efficiencys")) {
                break efficiencysLoop;
            }
        }
    }

    /**
     * 周期列表
     *
     * @param infos
     * @param parser
     * @throws Exception
     */
    @SuppressWarnings("static-access")
    private void parseCycles(EfficiencyCyclesInfo infos, XmlPullParser parser) throws Exception {
        // Called both for a top-level cycles section and for cycles nested inside exchanges.
        // Either way it stops at the first closing cycles tag, which leaves the caller on that
        // tag.
        cycleLoop:
        while (true) {
            int eventType = parser.next();
            String namespace = parser.getName();
            if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("cycle")) {
                // Only cycleid is numeric; the name and all four time attributes are kept as
                // strings.
                int count = parser.getAttributeCount();
                EfficiencyCycleInfo info = new EfficiencyCycleInfo();
                for (int i = 0; i < count; i++) {
                    String name = parser.getAttributeName(i);
                    if (name.equalsIgnoreCase("cycleid")) {
                        info.cycleid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("cyclename")) {
                        info.cyclename = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("begintime")) {
                        info.begintime = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("endtime")) {
                        info.endtime = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("createtime")) {
                        info.createtime = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("updatetime")) {
                        info.updatetime = parser.getAttributeValue(i);
                    }
                }

                // Cycles are added through addRecord rather than straight onto a list field.
                infos.addRecord(info);
            } else if (eventType == parser.END_TAG && namespace.equalsIgnoreCase("cycles")) {
                break cycleLoop;
            }
        }
    }

    /**
     * 兑换奖品
     *
     * @param infos
     * @param parser
     * @throws Exception
     */
    @SuppressWarnings("static-access")
    private void parseProducts(EfficiencyProductsInfo infos, XmlPullParser parser) throws Exception {
        // Collects product children up to the closing products tag.
        productLoop:
        while (true) {
            int eventType = parser.next();
            String namespace = parser.getName();
            if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("product")) {
                // productid, producttypeid, isdraw, score, stock, exchangenum, point, isdel and
                // isdisable must be integers. A flag such as isdraw="true" throws
                // NumberFormatException. coversurl, rules, details and the time attributes stay
                // strings.
                int count = parser.getAttributeCount();
                EfficiencyProductInfo info = new EfficiencyProductInfo();
                for (int i = 0; i < count; i++) {
                    String name = parser.getAttributeName(i);
                    if (name.equalsIgnoreCase("productid")) {
                        info.productid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("producttitle")) {
                        info.producttitle = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("producttypeid")) {
                        info.producttypeid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("isdraw")) {
                        info.isdraw = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("coversurl")) {
                        info.coversurl = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("rules")) {
                        info.rules = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("details")) {
                        info.details = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("score")) {
                        info.score = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("stock")) {
                        info.stock = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("exchangenum")) {
                        info.exchangenum = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("point")) {
                        info.point = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("stoptime")) {
                        info.stoptime = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("createtime")) {
                        info.createtime = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("updatetime")) {
                        info.updatetime = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("isdel")) {
                        info.isdel = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("isdisable")) {
                        info.isdisable = Integer.parseInt(parser.getAttributeValue(i));
                    }

                }

                // Products are kept in document order, and none is left out for isdel or
                // isdisable.
                infos.products.add(info);
            } else if (eventType == parser.END_TAG && namespace.equalsIgnoreCase("products")) {
                break productLoop;
            }
        }
    }

    /**
     * 惩罚的绩效项
     */
    private void parsePunishset(EfficiencyExchangesInfo infos, XmlPullParser parser) throws Exception {

        // Single-element reader for punishset inside exchanges. It never calls next(), so the
        // punishset children and closing tag come back to the exchanges loop, where they match no
        // branch. A later punishset replaces an earlier one, because the field is assigned.
        int count = parser.getAttributeCount();
        EfficiencyPunishsetInfo info = new EfficiencyPunishsetInfo();
        for (int i = 0; i < count; i++) {
            String name = parser.getAttributeName(i);
            // punishsetid, punishtypeid, score and multiple must be integers; details stays a
            // string.
            if (name.equalsIgnoreCase("punishsetid")) {
                info.punishsetid = Integer.parseInt(parser.getAttributeValue(i));
            } else if (name.equalsIgnoreCase("punishtypeid")) {
                info.punishtypeid = Integer.parseInt(parser.getAttributeValue(i));
            } else if (name.equalsIgnoreCase("score")) {
                info.score = Integer.parseInt(parser.getAttributeValue(i));
            } else if (name.equalsIgnoreCase("multiple")) {
                info.multiple = Integer.parseInt(parser.getAttributeValue(i));
            } else if (name.equalsIgnoreCase("details")) {
                info.details = parser.getAttributeValue(i);
            }
        }
        // The value is stored on the exchanges container, not on the packet.
        infos.punishsetInfo = info;

    }

    /**
     * 奖励的绩效项
     */
    private void parseRewardset(EfficiencyExchangesInfo infos, XmlPullParser parser) throws Exception {

        // Works like parsePunishset, for the rewardset element. A later rewardset replaces an
        // earlier one, and the cursor is not moved.
        int count = parser.getAttributeCount();
        EfficiencyRewardsetInfo info = new EfficiencyRewardsetInfo();
        for (int i = 0; i < count; i++) {
            String name = parser.getAttributeName(i);

            // rewardsetid, rewardtypeid, score and multiple must be integers; details stays a
            // string.
            if (name.equalsIgnoreCase("rewardsetid")) {
                info.rewardsetid = Integer.parseInt(parser.getAttributeValue(i));
            } else if (name.equalsIgnoreCase("rewardtypeid")) {
                info.rewardtypeid = Integer.parseInt(parser.getAttributeValue(i));
            } else if (name.equalsIgnoreCase("score")) {
                info.score = Integer.parseInt(parser.getAttributeValue(i));
            } else if (name.equalsIgnoreCase("multiple")) {
                info.multiple = Integer.parseInt(parser.getAttributeValue(i));
            } else if (name.equalsIgnoreCase("details")) {
                info.details = parser.getAttributeValue(i);
            }
        }
        // The value is stored on the exchanges container next to punishsetInfo.
        infos.rewardsetInfo = info;
    }

    /**
     * 兑换列表
     */
    @SuppressWarnings("static-access")
    private void parseExchanges(EfficiencyExchangesInfo infos, XmlPullParser parser) throws Exception {
        // the caller has already read the start tag of the first exchange
        int eventType = parser.START_TAG;
        // The loop is primed with the event the caller has just seen, so the first pass reads that
        // exchange without calling next(); next() runs at the bottom of each pass instead. Trace
        // for two exchanges a and b: pass 1 reads a; next gives the end of a (ignored); next gives
        // the start of b (read); next gives the end of b; next gives the closing exchanges tag
        // (break).
        String namespace = "exchange";
        exchangeLoop:
        while (true) {
            if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("exchange")) {
                // exchangeid, productid, producttypeid, isdraw, score, userid, state and cycleid
                // must be integers. producttitle, coversurl, identifier, realname, exchangetime
                // and cyclename stay strings.
                int count = parser.getAttributeCount();
                EfficiencyExchangeInfo info = new EfficiencyExchangeInfo();
                for (int i = 0; i < count; i++) {
                    String name = parser.getAttributeName(i);

                    if (name.equalsIgnoreCase("exchangeid")) {
                        info.exchangeid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("productid")) {
                        info.productid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("producttitle")) {
                        info.producttitle = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("producttypeid")) {
                        info.producttypeid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("coversurl")) {
                        info.coversurl = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("isdraw")) {
                        info.isdraw = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("score")) {
                        info.score = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("identifier")) {
                        info.identifier = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("userid")) {
                        info.userid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("realname")) {
                        info.realname = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("exchangetime")) {
                        info.exchangetime = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("state")) {
                        info.state = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("cycleid")) {
                        info.cycleid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("cyclename")) {
                        info.cyclename = parser.getAttributeValue(i);
                    }
                }

                // Exchanges are appended in document order.
                infos.exchangeInfos.add(info);
            } else if (eventType == parser.END_TAG && namespace.equalsIgnoreCase("exchanges")) {
                // The break comes before the trailing next(), so the cursor stays on the closing
                // exchanges tag, and the caller breaks without advancing again.
                break exchangeLoop;
            }
            // For text events getName() gives null, but the START_TAG and END_TAG tests at the top
            // of the loop fail first, so equalsIgnoreCase is never called on it.
            eventType = parser.next();
            namespace = parser.getName();
        }
    }

    /**
     * 绩效统计 - 惩罚记录
     *
     * @param infos
     * @param parser
     * @throws Exception
     */
    @SuppressWarnings("static-access")
    private void parsePunishs(EfficiencyPunishsInfo infos, XmlPullParser parser) throws Exception {
        // Collects punish children up to the closing punishs tag.
        punishLoop:
        while (true) {
            int eventType = parser.next();
            String namespace = parser.getName();
            if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("punish")) {
                // The ids, score, multiple, punishresult and sex must be integers, and calcscore
                // is a float. For example, score="5" with calcscore="7.5" parses, but score="7.5"
                // throws. The name fields, details, createtime and avatar stay strings.
                int count = parser.getAttributeCount();
                EfficiencyPunishInfo info = new EfficiencyPunishInfo();
                for (int i = 0; i < count; i++) {
                    String name = parser.getAttributeName(i);

                    if (name.equalsIgnoreCase("punishid")) {
                        info.punishid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("userid")) {
                        info.userid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("realname")) {
                        info.realname = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("cycleid")) {
                        info.cycleid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("cyclename")) {
                        info.cyclename = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("roleid")) {
                        info.roleid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("rolename")) {
                        info.rolename = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("departid")) {
                        info.departid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("departname")) {
                        info.departname = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("punishsetid")) {
                        info.punishsetid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("punishtypeid")) {
                        info.punishtypeid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("score")) {
                        info.score = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("multiple")) {
                        info.multiple = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("details")) {
                        info.details = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("calcscore")) {
                        info.calcscore = Float.parseFloat(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("punishresult")) {
                        info.punishresult = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("createtime")) {
                        info.createtime = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("sex")) {
                        info.sex = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("avatar")) {
                        info.avatar = parser.getAttributeValue(i);
                    }
                }

                // Rows are appended in document order to the records list.
                infos.records.add(info);
            } else if (eventType == parser.END_TAG && namespace.equalsIgnoreCase("punishs")) {
                break punishLoop;
            }
        }
    }

    /**
     * 绩效统计 - 奖励记录
     *
     * @param infos
     * @param parser
     * @throws Exception
     */
    @SuppressWarnings("static-access")
    private void parseRewards(EfficiencyRewardsInfo infos, XmlPullParser parser) throws Exception {
        // Collects reward children up to the closing rewards tag.
        rewardsLoop:
        while (true) {
            int eventType = parser.next();
            String namespace = parser.getName();
            if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("reward")) {
                // The ids, score, multiple, rewardresult and sex must be integers, and calcscore
                // is a float. No rewardtypeid is read per reward; only rewardsetid is.
                int count = parser.getAttributeCount();
                EfficiencyRewardInfo info = new EfficiencyRewardInfo();
                for (int i = 0; i < count; i++) {
                    String name = parser.getAttributeName(i);

                    if (name.equalsIgnoreCase("rewardid")) {
                        info.rewardid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("userid")) {
                        info.userid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("realname")) {
                        info.realname = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("cycleid")) {
                        info.cycleid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("cyclename")) {
                        info.cyclename = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("roleid")) {
                        info.roleid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("rolename")) {
                        info.rolename = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("departid")) {
                        info.departid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("departname")) {
                        info.departname = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("rewardsetid")) {
                        info.rewardsetid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("score")) {
                        info.score = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("multiple")) {
                        info.multiple = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("details")) {
                        info.details = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("calcscore")) {
                        info.calcscore = Float.parseFloat(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("rewardresult")) {
                        info.rewardresult = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("createtime")) {
                        info.createtime = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("sex")) {
                        info.sex = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("avatar")) {
                        info.avatar = parser.getAttributeValue(i);
                    }
                }

                // Rows are appended in document order to the records list.
                infos.records.add(info);
            } else if (eventType == parser.END_TAG && namespace.equalsIgnoreCase("rewards")) {
                break rewardsLoop;
            }
        }
    }

    /**
     * 行为意向
     *
     * @param infos
     * @param parser
     * @throws Exception
     */
    @SuppressWarnings("static-access")
    private void parseTypesets(EfficiencyTypesetsInfo infos, XmlPullParser parser) throws Exception {
        // Collects typeset children up to the closing typesets tag.
        typesetLoop:
        while (true) {
            int eventType = parser.next();
            String namespace = parser.getName();
            if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("typeset")) {
                // setid, typeid, isnegative, modelid, score, createuserid and rootid must be
                // integers; typename and createtime stay strings.
                int count = parser.getAttributeCount();
                EfficiencyTypesetInfo info = new EfficiencyTypesetInfo();
                for (int i = 0; i < count; i++) {
                    String name = parser.getAttributeName(i);

                    if (name.equalsIgnoreCase("setid")) {
                        info.setid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("typeid")) {
                        info.typeid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("typename")) {
                        info.typename = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("isnegative")) {
                        info.isnegative = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("modelid")) {
                        info.modelid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("score")) {
                        info.score = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("createuserid")) {
                        info.createuserid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("rootid")) {
                        info.rootid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("createtime")) {
                        info.createtime = parser.getAttributeValue(i);
                    }
                }

                // Typesets are appended in document order.
                infos.records.add(info);
            } else if (eventType == parser.END_TAG && namespace.equalsIgnoreCase("typesets")) {
                break typesetLoop;
            }
        }
    }

    /**
     * 绩效等级
     *
     * @param infos
     * @param parser
     * @throws Exception
     */
    @SuppressWarnings("static-access")
    private void parseLevelsets(EfficiencyLevelsetsInfo infos, XmlPullParser parser) throws Exception {
        // Collects levelset children up to the closing levelsets tag.
        levelsetsLoop:
        while (true) {
            int eventType = parser.next();
            String namespace = parser.getName();
            if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("levelset")) {
                // startscore and endscore are parsed as independent integers. For example,
                // startscore="60" and endscore="79" become 60 and 79, and their order or overlap
                // with other levels is not checked here.
                int count = parser.getAttributeCount();
                EfficiencyLevelsetInfo info = new EfficiencyLevelsetInfo();
                for (int i = 0; i < count; i++) {
                    String name = parser.getAttributeName(i);

                    if (name.equalsIgnoreCase("levelinfoid")) {
                        info.levelinfoid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("levelsetid")) {
                        info.levelsetid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("levelname")) {
                        info.levelname = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("levelindex")) {
                        info.levelindex = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("startscore")) {
                        info.startscore = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("endscore")) {
                        info.endscore = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("createuserid")) {
                        info.createuserid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("rootid")) {
                        info.rootid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("createtime")) {
                        info.createtime = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("updatetime")) {
                        info.updatetime = parser.getAttributeValue(i);
                    }
                }

                // Levels are appended in document order; levelindex is read but not used to sort.
                infos.records.add(info);
            } else if (eventType == parser.END_TAG && namespace.equalsIgnoreCase("levelsets")) {
                break levelsetsLoop;
            }
        }
    }

    /**
     * 我的获奖历史
     *
     * @param infos
     * @param parser
     * @throws Exception
     */
    @SuppressWarnings("static-access")
    private void parseMyhistoryawards(EfficiencyMyhistoryawardsInfo infos, XmlPullParser parser) throws Exception {
        // Collects myhistoryaward children up to the closing myhistoryawards tag.
        myhistoryawardsLoop:
        while (true) {
            int eventType = parser.next();
            String namespace = parser.getName();
            if (eventType == parser.START_TAG && namespace.equalsIgnoreCase("myhistoryaward")) {
                // historyawardid, cycleid, userid, departid and nums must be integers. The names,
                // companyname and time attributes stay strings.
                int count = parser.getAttributeCount();
                EfficiencyMyhistoryawardInfo info = new EfficiencyMyhistoryawardInfo();
                for (int i = 0; i < count; i++) {
                    String name = parser.getAttributeName(i);

                    if (name.equalsIgnoreCase("historyawardid")) {
                        info.historyawardid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("cycleid")) {
                        info.cycleid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("cyclename")) {
                        info.cyclename = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("begintime")) {
                        info.begintime = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("endtime")) {
                        info.endtime = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("userid")) {
                        info.userid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("realname")) {
                        info.realname = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("departid")) {
                        info.departid = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("departname")) {
                        info.departname = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("companyname")) {
                        info.companyname = parser.getAttributeValue(i);
                    } else if (name.equalsIgnoreCase("nums")) {
                        info.nums = Integer.parseInt(parser.getAttributeValue(i));
                    } else if (name.equalsIgnoreCase("createtime")) {
                        info.createtime = parser.getAttributeValue(i);
                    }
                }

                // Awards are appended in document order to the records list.
                infos.records.add(info);
            } else if (eventType == parser.END_TAG && namespace.equalsIgnoreCase("myhistoryawards")) {
                break myhistoryawardsLoop;
            }
        }
    }
}
