/*
 * Checks that a detail set on CatchAllFilter's response in one thread does not show up in the
 * response another thread reads.
 */
package core.javalite.filter;

import static org.junit.Assert.assertFalse;

import core.javalite.filter.implementations.CatchAllFilter;

import org.junit.Test;

public class CatchAllFilterTest {

	@Test
	public void eachRequestThreadFillsItsOwnResponse() throws Exception {
		CatchAllFilter filter = new CatchAllFilter();
		Thread request = new Thread(() -> filter.response().setDetails("Failed to parse some JSON.."));
		request.start();
		request.join();
		// The main thread's response must not contain the detail written by the request thread.
		assertFalse(filter.response().getResponseBody().contains("Failed to parse some JSON.."));
	}
}
