/*
 * Checks that date and time strings at any depth of a JSON body become java.sql values while other
 * values keep their JSON types. It also checks that path key values become Longs or dates.
 */
package core.io.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JsonHelperTest {

	@Test
	public void dateStringsOfARequestBodyBecomeSqlValues() {
		// "2024 plan" starts with a year yet must stay a string, because only a whole string in a
		// date format is converted.
		Map<?, ?> body = JsonHelper.toMap("{\"created\": \"2024-03-01T10:15:30.250\", \"name\": \"2024 plan\","
				+ " \"n\": 5, \"nested\": {\"at\": [\"2024-03-01\", \"10:00:00.000\", true]}}");

		// The expected values are in UTC: 36,000,000 ms is ten hours after the epoch, so
		// "10:00:00.000" must be read without a zone shift.
		assertEquals(Timestamp.from(Instant.parse("2024-03-01T10:15:30.250Z")), body.get("created"));
		assertEquals("2024 plan", body.get("name"));
		// A small JSON integer comes back as an Integer, not a Long.
		assertEquals(5, body.get("n"));
		List<?> at = (List<?>) ((Map<?, ?>) body.get("nested")).get("at");
		assertTrue(at.get(0) instanceof Date);
		assertEquals(new Time(36000000), at.get(1));
		assertEquals(true, at.get(2));
	}

	@Test
	public void keyValuesOfAPathBecomeLongsOrDates() {
		// Unlike body values, numeric strings and ints become Long here, and a string that matches
		// no format is returned unchanged.
		assertEquals(102L, ObjectHelper.transformObjectType("102"));
		assertEquals(7L, ObjectHelper.transformObjectType(7));
		assertTrue(ObjectHelper.transformObjectType("2024-03-01") instanceof Date);
		assertEquals("A-12", ObjectHelper.transformObjectType("A-12"));
	}
}
