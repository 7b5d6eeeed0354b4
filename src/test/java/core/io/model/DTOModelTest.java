/*
 * Checks that a DTOModel subclass fills its fields from a camelCase map and enforces its rule
 * annotations while doing so. It also checks that the subclass gives back snake_case model maps
 * and the rule messages of each field.
 */
package core.io.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import core.io.enums.RegexPattern;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DTOModelTest {

	/**
	 * Each field carries rule annotations except active, which is only copied.
	 */
	static class CustomerDTO extends DTOModel {
		@Required
		@MinLength(3)
		@MaxLength(8)
		private String userName;
		@Pattern(RegexPattern.NUMERIC)
		private String phoneNumber;
		@Pattern(RegexPattern.ALPHABET)
		private String nickName;
		@Pattern(RegexPattern.ALPHANUMERIC)
		private String memberCode;
		@Pattern
		private String note;
		private boolean active;
	}

	/**
	 * Returns a map that passes every rule, so each refusal case changes just one field.
	 */
	private static Map<String, Object> valid() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userName", "alice");
		map.put("phoneNumber", "0812");
		map.put("nickName", "al");
		map.put("memberCode", "A12");
		map.put("note", "hi");
		map.put("active", true);
		return map;
	}

	@Test
	public void fillsFromMapAndGivesModelMapBack() throws Exception {
		CustomerDTO customer = new CustomerDTO();
		Map<String, Object> modelMap = customer.fromMap(valid()).toModelMap();
		assertEquals("alice", modelMap.get("user_name"));
		assertEquals("0812", modelMap.get("phone_number"));
		assertEquals("A12", modelMap.get("member_code"));
		// The boolean true comes back as the integer 1 in the model map.
		assertEquals(1, modelMap.get("active"));
		// each call gives its own map in one naming style
		modelMap.put("user_name", "bob");
		assertFalse(customer.toMap().containsKey("user_name"));
		assertEquals("alice", customer.toModelMap().get("user_name"));

		// Messages are grouped first by camelCase field name and then by rule name.
		Map<String, String> rules = new CustomerDTO().validationMessages().get("userName");
		assertEquals("userName wajib diisi", rules.get("required"));
		assertEquals("userName minimal 3 karakter", rules.get("minLength"));
		assertEquals("userName maksimal 8 karakter", rules.get("maxLength"));
		// The NUMERIC pattern is reported under the label Digit.
		assertEquals("phoneNumber harus berformat Digit",
				new CustomerDTO().validationMessages().get("phoneNumber").get("pattern"));
	}

	/**
	 * Expects fromMap to throw and compares only the exception message. fail throws an
	 * AssertionError, which catch (Exception) does not catch, so a value that is accepted still
	 * fails the test.
	 */
	private static void assertRefused(String field, Object value, String message) throws Exception {
		Map<String, Object> map = valid();
		map.put(field, value);
		try {
			new CustomerDTO().fromMap(map);
			fail(field + " = " + value + " was accepted");
		} catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void eachBrokenRuleThrowsItsMessage() throws Exception {
		assertRefused("userName", null, "userName wajib diisi");
		// "al" has two letters, under the minimum of 3, and "alexander" has nine, over the maximum
		// of 8.
		assertRefused("userName", "al", "userName minimal 3 karakter");
		assertRefused("userName", "alexander", "userName maksimal 8 karakter");
		assertRefused("phoneNumber", "NUMERIC", "phoneNumber harus berformat Digit");
		assertRefused("nickName", "!?", "nickName harus berformat Alphabet");
		assertRefused("memberCode", "A-12", "memberCode harus berformat Alphanumeric");
		// The bare @Pattern rule, labelled Anything, still refuses an empty string.
		assertRefused("note", "", "note harus berformat Anything");
	}
}
