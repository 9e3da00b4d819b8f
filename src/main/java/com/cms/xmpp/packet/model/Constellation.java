/*
 * Fixed set of zodiac sign constants, each pairing an int code with its Chinese display name, with
 * lookups in both directions. The private constructor keeps the set closed: -1 marks unfilled, 0
 * confidential, and the twelve signs run 1 through 12. Lookups scan ConstellationList linearly,
 * comparing codes or names.
 */
package com.cms.xmpp.packet.model;

import java.util.Arrays;
import java.util.List;

/** 星座 */
public class Constellation {

	public final static String TYPE_UnFilled = "无";
	public final static String TYPE_Confidential = "保密";
	public final static String TYPE_Aries = "白羊座";
	public final static String TYPE_Taurus = "金牛座";
	public final static String TYPE_Gemini = "双子座";
	public final static String TYPE_Cancer = "巨蟹座";
	public final static String TYPE_Leo = "狮子座";
	public final static String TYPE_Virgo = "处女座";
	public final static String TYPE_Libra = "天秤座";
	public final static String TYPE_Scorpio = "天蝎座";
	public final static String TYPE_Sagittarius = "射手座";
	public final static String TYPE_Capricorn = "摩羯座";
	public final static String TYPE_Aquarius = "水瓶座";
	public final static String TYPE_Pisces = "双鱼座";

	/**
	 * Static fields initialize in source order, so the name strings must come before these
	 * instances and the instances before ConstellationList. Moving the list above them would fill
	 * it with nulls.
	 */
	public final static Constellation UnFilled = new Constellation(-1, TYPE_UnFilled);
	public final static Constellation Confidential = new Constellation(0, TYPE_Confidential);
	public final static Constellation Aries = new Constellation(1, TYPE_Aries);
	public final static Constellation Taurus = new Constellation(2, TYPE_Taurus);
	public final static Constellation Gemini = new Constellation(3, TYPE_Gemini);
	public final static Constellation Cancer = new Constellation(4, TYPE_Cancer);
	public final static Constellation Leo = new Constellation(5, TYPE_Leo);
	public final static Constellation Virgo = new Constellation(6, TYPE_Virgo);
	public final static Constellation Libra = new Constellation(7, TYPE_Libra);
	public final static Constellation Scorpio = new Constellation(8, TYPE_Scorpio);
	public final static Constellation Sagittarius = new Constellation(9, TYPE_Sagittarius);
	public final static Constellation Capricorn = new Constellation(10, TYPE_Capricorn);
	public final static Constellation Aquarius = new Constellation(11, TYPE_Aquarius);
	public final static Constellation Pisces = new Constellation(12, TYPE_Pisces);
	/**
	 * Arrays.asList gives a fixed-size list, so add or remove on it throws
	 * UnsupportedOperationException.
	 */
	public final static List<Constellation> ConstellationList = Arrays.asList(UnFilled, Confidential, Aries, Taurus, Gemini, Cancer, Leo, Virgo, Libra, Scorpio, Sagittarius, Capricorn, Aquarius, Pisces);

	private final int value;
	private final String name;

	private Constellation(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public int getValue() {
		return this.value;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Returns null for a code outside -1..12; getCons below does the same.
	 */
	public static String getConsName(int value) {
		for (Constellation c : ConstellationList) {
			if (c.getValue() == value) {
				return c.getName();
			}
		}
		return null;
	}

	public static Constellation getCons(int value) {
		for (Constellation c : ConstellationList) {
			if (c.getValue() == value) {
				return c;
			}
		}
		return null;
	}

	/**
	 * A name with no match returns -1, the same code as UnFilled, so an unknown name and
	 * TYPE_UnFilled give the same result. A null name also yields -1, because equals(null) is
	 * false. For example, TYPE_Leo returns 5.
	 */
	public static int getValue(String name) {
		for (Constellation m : ConstellationList) {
			if (m.getName().equals(name)) {
				return m.getValue();
			}
		}
		return -1;
	}
}
