/*
 * Pins down the two identity validators with fixed inputs. IdcardValidator.isValidatedAllIdcard
 * must accept valid 18-character numbers with an upper- or lower-case X check character, and valid
 * 15-digit ones. It must reject a wrong check character, province or date, and any other length.
 * RealNameValidator.isRealName must accept only Chinese names of two or more characters,
 * optionally joined by a middle dot.
 */
package com.cms.activity.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdentityValidatorsTest {

	@Test
	public void idNumberNeedsItsCheckCharacterProvinceAndRealBirthday() {
		assertTrue(IdcardValidator.isValidatedAllIdcard("11010519491231002X"));
		assertTrue(IdcardValidator.isValidatedAllIdcard("11010519491231002x"));
		assertTrue(IdcardValidator.isValidatedAllIdcard("110105200002290013"));
		// wrong check character
		assertFalse(IdcardValidator.isValidatedAllIdcard("110105194912310021"));
		// no such province (00), 29 February of a common year, a birthday to come
		assertFalse(IdcardValidator.isValidatedAllIdcard("000105194912310024"));
		assertFalse(IdcardValidator.isValidatedAllIdcard("110105190102290014"));
		assertFalse(IdcardValidator.isValidatedAllIdcard("110105299912310012"));
		// the old 15-digit form has no check character
		assertTrue(IdcardValidator.isValidatedAllIdcard("110105491231002"));
		assertFalse(IdcardValidator.isValidatedAllIdcard("110105491331002"));
		// Sixteen digits is neither of the accepted lengths.
		assertFalse(IdcardValidator.isValidatedAllIdcard("1101051949123100"));
	}

	@Test
	public void realNameIsTwoOrMoreChineseCharactersJoinedByADot() {
		assertTrue(RealNameValidator.isRealName("张三"));
		assertTrue(RealNameValidator.isRealName("阿卜杜·热合曼"));
		assertFalse(RealNameValidator.isRealName("张"));
		assertFalse(RealNameValidator.isRealName("Zhang San"));
		assertFalse(RealNameValidator.isRealName("张三1"));
		assertFalse(RealNameValidator.isRealName("·张三"));
	}
}
