/*
 * Turns a sign-in (pushcards) IQ reply into a SignPacket by walking the XML pull stream. parseIQ
 * builds a SignsInfo from each pushcards element's attributes and then picks one child parser from
 * them. An isstate of 1 reads signpoint elements as SignPointInfo, otherwise a positive pagesize
 * reads signpoint elements as SignstatisticInfo, and otherwise pushcard elements are read as
 * SignInfo. Each child parser stops after consuming the pushcards end tag, and parseIQ finishes at
 * the query end tag or the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.SignPacket;
import com.cms.xmpp.packet.model.SignInfo;
import com.cms.xmpp.packet.model.SignPointInfo;
import com.cms.xmpp.packet.model.SignsInfo;
import com.cms.xmpp.packet.model.SignstatisticInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Keeps no fields, so each parse works only on the parser passed in.
 */
public class SignIQProvider implements IQProvider {

	public SignIQProvider() {

	}

	/**
	 * Returns the packet whenever it returns normally, since every branch that ends the loop also
	 * sets iq; each pushcards element adds one SignsInfo item.
	 */
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		IQ iq = null;
		SignPacket ia = new SignPacket();// 这个名称空间的IQ标签
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			String tag = parser.getName();
			// The event type is checked first because getName gives null for text events, so the
			// name test only runs on tags.
			if ((eventType == XmlPullParser.START_TAG)
					&& tag.equalsIgnoreCase("pushcards")) {
				// 获得该List的属性
				SignsInfo si = new SignsInfo();
				// Attributes match case-insensitively and unknown ones are skipped. diffsecond is
				// parsed as a long, so it accepts values beyond the int range, while the other
				// numeric ones use Integer.parseInt and throw NumberFormatException on empty or
				// non-numeric text.
				int takeCount = parser.getAttributeCount();
				for (int j = 0; j < takeCount; j++) {
					String attrbuName = parser.getAttributeName(j);
					String attrbuValue = parser.getAttributeValue(j);
					if (attrbuName.equalsIgnoreCase("starttime")) {
						si.setStarttime(attrbuValue);
					} else if (attrbuName.equalsIgnoreCase("endtime")) {
						si.setEndtime(attrbuValue);
					} else if (attrbuName.equalsIgnoreCase("isadd")) {
						si.setIsadd(Integer.parseInt(attrbuValue));
					} else if (attrbuName.equalsIgnoreCase("isstate")) {
						si.setIsstate(Integer.parseInt(attrbuValue));
					} else if (attrbuName.equalsIgnoreCase("state")) {
						si.setState(Integer.parseInt(attrbuValue));
					} else if (attrbuName.equalsIgnoreCase("diffsecond")) {
						si.setDiffsecond(Long.parseLong(attrbuValue));
					} else if (attrbuName.equalsIgnoreCase("stime")) {
						si.setStime(Integer.parseInt(attrbuValue));
					} else if (attrbuName.equalsIgnoreCase("etime")) {
						si.setEtime(Integer.parseInt(attrbuValue));
					} else if (attrbuName.equalsIgnoreCase("prestime")) {
						si.setPrestime(Integer.parseInt(attrbuValue));
					} else if (attrbuName.equalsIgnoreCase("nextetime")) {
						si.setNextetime(Integer.parseInt(attrbuValue));
					} else if (attrbuName.equalsIgnoreCase("types")) {
						si.setTypes(Integer.parseInt(attrbuValue));
					} else if (attrbuName.equalsIgnoreCase("nextpoint")) {
						si.setNextpoint(Integer.parseInt(attrbuValue));
					} else if (attrbuName.equalsIgnoreCase("nextpointprev")) {
						si.setNextpointprev(Integer.parseInt(attrbuValue));
					}
					else if (attrbuName.equalsIgnoreCase("page")) {
						// page and pagesize are plain fields; pagesize set here decides below
						// whether signpoint children are read as statistics.
						si.page=Integer.parseInt(attrbuValue);
					} 
					else if (attrbuName.equalsIgnoreCase("pagesize")) {
						si.pagesize=Integer.parseInt(attrbuValue);
					} 
					else if (attrbuName.equalsIgnoreCase("itemcount")) {
						si.itemcount=Integer.parseInt(attrbuValue);
					}
					else if (attrbuName.equalsIgnoreCase("userids")) {
						si.userids=attrbuValue;
					}
					else if (attrbuName.equalsIgnoreCase("signtype")) {
						si.signtype=Integer.parseInt(attrbuValue);
					}
					else if (attrbuName.equalsIgnoreCase("landmark")) {
						si.landmark=attrbuValue;
					}
					else if (attrbuName.equalsIgnoreCase("startpoint")) {
						si.startpoint=attrbuValue;
					}
					else if (attrbuName.equalsIgnoreCase("endpoint")) {
						si.endpoint=attrbuValue;
					}
					else if (attrbuName.equalsIgnoreCase("signaddress")) {
						si.signaddress=attrbuValue;
					}
					else if (attrbuName.equalsIgnoreCase("signstate")) {
						si.signstate=Integer.parseInt(attrbuValue);
					}
				}

				// The child parser is chosen only after all attributes are read, so attribute
				// order in the tag does not matter. isstate is checked first: with isstate=1 and
				// pagesize=20 the children become SignPointInfo; with isstate=0 and pagesize=20,
				// SignstatisticInfo; with isstate=0 and pagesize=0, SignInfo pushcard entries.
				if (si.getIsstate() == 1) {
					parserSignPoints(si, parser);
				} else if(si.pagesize> 0){
					parserSignStasticPoints(si, parser);
				}
				else
				{
					parserSignInfo(si, parser);
				}
				// Each child parser has already consumed the pushcards end tag, so the outer loop
				// next sees whatever follows this element.
				ia.addItem(si);
			} else if ((eventType == XmlPullParser.END_TAG)
					&& tag.equalsIgnoreCase("pushcards")) {
				done = true;
				iq = ia;
			} else if ((eventType == XmlPullParser.END_TAG)
					&& tag.equalsIgnoreCase("query")) {
				done = true;
				iq = ia;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				iq = ia;
				done = true;
			}
		}
		return iq;
	}

	/**
	 * Used when isstate is not 1 and pagesize is not positive; collects pushcard children until
	 * the pushcards end tag.
	 */
	private void parserSignInfo(SignsInfo fs, XmlPullParser parser)throws Exception {
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			String tag = parser.getName();
			if ((eventType == XmlPullParser.START_TAG)
					&& tag.equalsIgnoreCase("pushcard")) {
				// 获得该List的属性
				SignInfo si = new SignInfo();
				int takeCount = parser.getAttributeCount();
				for (int j = 0; j < takeCount; j++) {
					String attrbuName = parser.getAttributeName(j);
					String attrbuValue = parser.getAttributeValue(j);
					// longitude and latitude stay strings here, unlike the numeric coordinates of
					// the two signpoint parsers; only client, state and iserror are parsed as
					// integers.
					if (attrbuName.equalsIgnoreCase("remark")) {
						si.setRemark(attrbuValue);
					} else if (attrbuName.equalsIgnoreCase("longitude")) {
						si.setLongitude(attrbuValue);
					} else if (attrbuName.equalsIgnoreCase("latitude")) {
						si.setLatitude(attrbuValue);
					} else if (attrbuName.equalsIgnoreCase("signdate")) {
						si.setSigndate(attrbuValue);
					} else if (attrbuName.equalsIgnoreCase("signtime")) {
						si.setSigntime(attrbuValue);
					} else if (attrbuName.equalsIgnoreCase("sign")) {
						si.setSign(attrbuValue);
					} else if (attrbuName.equalsIgnoreCase("client")) {
						si.setClient(Integer.parseInt(attrbuValue));
					} else if (attrbuName.equalsIgnoreCase("attids")) {
						si.setAttids(attrbuValue);
					} else if (attrbuName.equalsIgnoreCase("demo")) {
						si.setDemo(attrbuValue);
					} else if (attrbuName.equalsIgnoreCase("state")) {
						si.setState(Integer.parseInt(attrbuValue));
					} else if (attrbuName.equalsIgnoreCase("iserror")) {
						si.setIserror(Integer.parseInt(attrbuValue));
					}
				}
				fs.addSignInfo(si);
			} else if ((eventType == XmlPullParser.END_TAG)
					&& tag.equalsIgnoreCase("pushcards")) {
				done = true;
			}
		}
	}

	/**
	 * Used when isstate is 1; reads signpoint children as SignPointInfo until the pushcards end
	 * tag.
	 */
	private void parserSignPoints(SignsInfo fs, XmlPullParser parser)
			throws Exception {
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			String tag = parser.getName();

			if ((eventType == XmlPullParser.START_TAG)
					&& tag.equalsIgnoreCase("signpoint")) {
				// 获得该List的属性
				SignPointInfo si = new SignPointInfo();
				int takeCount = parser.getAttributeCount();
				for (int j = 0; j < takeCount; j++) {
					String attrbuName = parser.getAttributeName(j);
					String attrbuValue = parser.getAttributeValue(j);
					// Five of the seven recognized attributes are integers; the coordinates go
					// through Float.parseFloat, so a value with nine significant digits comes back
					// rounded to about seven.
					if (attrbuName.equalsIgnoreCase("workpoint")) {
						si.workpoint = Integer.parseInt(attrbuValue);
					} else if (attrbuName.equalsIgnoreCase("prevpoint")) {
						si.prevpoint = Integer.parseInt(attrbuValue);
					} else if (attrbuName.equalsIgnoreCase("nextpoint")) {
						si.nextpoint = Integer.parseInt(attrbuValue);
					} else if (attrbuName.equalsIgnoreCase("types")) {
						si.types = Integer.parseInt(attrbuValue);
					} else if (attrbuName.equalsIgnoreCase("longitude")) {
						si.longitude = Float.parseFloat(attrbuValue);
					} else if (attrbuName.equalsIgnoreCase("latitude")) {
						si.latitude = Float.parseFloat(attrbuValue);
					} else if (attrbuName.equalsIgnoreCase("limitdistince")) {
						si.limitdistince = Integer.parseInt(attrbuValue);
					}
				}
				fs.addSignPointsInfo(si);
			} else if ((eventType == XmlPullParser.END_TAG)
					&& tag.equalsIgnoreCase("pushcards")) {
				done = true;
			}
		}
	}
	
	
	/**
	 * Used when isstate is not 1 and pagesize is positive; reads the same signpoint element name
	 * as parserSignPoints but into SignstatisticInfo, so only the branch in parseIQ decides the
	 * type.
	 */
	private void parserSignStasticPoints(SignsInfo fs, XmlPullParser parser)
			throws Exception {
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			String tag = parser.getName();
			if ((eventType == XmlPullParser.START_TAG)
					&& tag.equalsIgnoreCase("signpoint")) {
				// 获得该List的属性
				SignstatisticInfo si = new SignstatisticInfo();
				int takeCount = parser.getAttributeCount();
				for (int j = 0; j < takeCount; j++) {
					String attrbuName = parser.getAttributeName(j);
					String attrbuValue = parser.getAttributeValue(j);
					// Unlike SignPointInfo, prevpoint, nextpoint, signtype and signstate are kept
					// as strings here; only limitdistince is an integer and the coordinates are
					// doubles.
					if (attrbuName.equalsIgnoreCase("date")) {
						si.date=attrbuValue;
					} else if (attrbuName.equalsIgnoreCase("realname")) {
						si.realname=attrbuValue;
					} else if (attrbuName.equalsIgnoreCase("prevpoint")) {
						si.prevpoint=attrbuValue;
					} else if (attrbuName.equalsIgnoreCase("nextpoint")) {
						si.nextpoint=attrbuValue;
					} else if (attrbuName.equalsIgnoreCase("landmark")) {
						si.landmark=attrbuValue;
					} else if (attrbuName.equalsIgnoreCase("limitdistince")) {
						si.limitdistince = Integer.parseInt(attrbuValue);
					} else if (attrbuName.equalsIgnoreCase("signaddress")) {
						si.signaddress=attrbuValue;
					} else if (attrbuName.equalsIgnoreCase("recordtime")) {
						si.recordtime=attrbuValue;
					} else if (attrbuName.equalsIgnoreCase("attids")) {
						si.attids=attrbuValue;
					}else if (attrbuName.equalsIgnoreCase("demo")) {
						si.demo=attrbuValue;
					}else if (attrbuName.equalsIgnoreCase("signtype")) {
						si.signtype=attrbuValue;
					}else if (attrbuName.equalsIgnoreCase("signstate")) {
						si.signstate=attrbuValue;
					}
					else if (attrbuName.equalsIgnoreCase("longitude")) {
						si.longitude = Double.parseDouble(attrbuValue);
					} else if (attrbuName.equalsIgnoreCase("latitude")) {
						si.latitude = Double.parseDouble(attrbuValue);
					}
				}
				// Each signpoint is added as soon as its attributes are read; any content inside
				// it is passed over by the loop until the pushcards end tag.
				fs.addSignstatisticInfo(si);
			} else if ((eventType == XmlPullParser.END_TAG)
					&& tag.equalsIgnoreCase("pushcards")) {
				done = true;
			}
		}
	}
}
