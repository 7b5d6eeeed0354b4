/*
 * Checks CoreResponse end to end: the JSON body it builds, how the status code follows message
 * keys and exceptions, and how bundle messages are filled from data, variables and positional
 * arguments. The expected texts come from an Indonesian message bundle.
 */
package core.io.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import core.io.enums.ActionTypes;
import core.io.enums.HttpResponses;
import core.io.helper.JsonHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class CoreResponseTest {

	/**
	 * Only its class object is used, as the argument to the CoreResponse constructor.
	 */
	static class ItemsController {
	}

	private static Map<String, Object> item(Object id) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("id", id);
		return item;
	}

	@Test
	public void bodyHoldsBundleMessageFilledFromData() {
		CoreResponse response = new CoreResponse(ItemsController.class);
		response.setActionType(ActionTypes.CREATE, ActionTypes.UPDATE);
		// The id placeholder in the message is filled from the data map, here with id 7.
		response.setResponseBody(HttpResponses.ON_SUCCESS_CREATE, item(7));

		Map<?, ?> body = JsonHelper.toMap(response.getResponseBody());
		assertEquals("Data dengan id 7 berhasil disimpan", body.get("message"));
		assertEquals(7, ((Map<?, ?>) body.get("data")).get("id"));
		// Several action types are joined with "|" in the order they were given.
		assertEquals("Create|Update", body.get("action_type"));
		// The details key is present even though no details were set.
		assertTrue(body.containsKey("details"));
		assertEquals(200, response.getResponseStatusCode());
	}

	@Test
	public void statusCodeRules() {
		CoreResponse response = new CoreResponse(ItemsController.class);
		// With no action type set, the response reports "Unknown".
		assertEquals("Unknown", response.getActionType());

		// A redundant-data key sets status 400 and fills its message from the data, here the
		// string id "a".
		response.setResponseBody(HttpResponses.ON_CREATE_REDUNDANT_DATA, item("a"));
		assertEquals(400, response.getResponseStatusCode());
		assertEquals("Data dengan id a sudah ada", response.getResponseMessage());
		// a key alone resets an error status to 200, but keeps another success code
		response.setResponseBody("ON_SUCCESS");
		assertEquals(200, response.getResponseStatusCode());
		response.setStatusCode(201);
		response.setResponseBody("ON_SUCCESS");
		assertEquals(201, response.getResponseStatusCode());

		// an exception turns a success into 400, keeps an error code, and never reports OK
		response.setResponseBody(new Exception("boom"));
		assertEquals(400, response.getResponseStatusCode());
		assertEquals("boom", response.getResponseMessage());
		response.setStatusCode(500);
		response.setResponseBody(new Exception("down"));
		assertEquals(500, response.getResponseStatusCode());
		// Even a success code passed together with an exception ends as 400.
		response.setResponseBody(new Exception("x"), 201);
		assertEquals(400, response.getResponseStatusCode());
		assertFalse(response.isOK());
	}

	@Test
	public void messageLookupFallsBackAndFillsVariablesAndDictionary() {
		CoreMessage messages = new CoreResponse(ItemsController.class).i18nMessages();
		// An unknown key yields "UNKNOWN" instead of throwing.
		assertEquals("UNKNOWN", messages.getMessage("NO_SUCH_KEY"));
		// Positional arguments fill the placeholders in order, here the field name and then the
		// length 3.
		assertEquals("name minimal 3 karakter",
				messages.getMessage("MINLENGTH", new Object[] { "name", 3 }));

		CoreResponse response = new CoreResponse(ItemsController.class);
		// Variable values set beforehand fill a message set later by key alone, here making code
		// the field name.
		response.setVariableValues("code");
		response.setResponseBody("REQUIRED");
		assertEquals("code wajib diisi", response.getResponseMessage());
		response.setResponseBody(HttpResponses.NO_DATA_FOUND);
		assertEquals("Data tidak ditemukan", response.getResponseMessage());
	}

	@Test
	public void listDataGivesOneMessageLinePerItem() {
		CoreResponse response = new CoreResponse(ItemsController.class);
		response.setResponseBody(HttpResponses.ON_SUCCESS_DELETE, Arrays.asList(item(7), item(8)));
		String newLine = System.lineSeparator();
		// For list data, each item gives its own line, and every line ends with the system line
		// separator.
		assertEquals("Data dengan id 7 berhasil dihapus" + newLine + "Data dengan id 8 berhasil dihapus" + newLine,
				response.getResponseMessage());
		response.setResponseBody(HttpResponses.ON_SUCCESS, Arrays.asList(item(7), item(8)));
		// The test expects the text on the first line only, with the second item giving an empty
		// line.
		assertEquals("Proses berhasil" + newLine + newLine, response.getResponseMessage());
	}
}
