/*
 * Checks that JSONBuilder.toJSONObject places members marked with ExposeAsField into nested JSON
 * by their dotted path. The model covers a private double array, a list holding a null, a private
 * method's return value, and a public field on an anonymous class.
 */
package com.ralnevan.global.android.models;

import static org.junit.Assert.assertEquals;

import com.ralnevan.testing.SdkTestRunner;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J6: the builder that turns analytics events into JSON. */
@RunWith(SdkTestRunner.class)
public class JSONBuilderTest {

	@ExposeAsObject
	static class Model {
		@ExposeAsField(path = "a.scores")
		private double[] scores = {1.5, 2};
		@ExposeAsField(path = "a.names")
		List<String> names = Arrays.asList("x", null);

		@ExposeAsField(path = "a.level")
		private int level() {
			return 3;
		}
	}

	@Test
	public void exposedMembersOfEveryKindReachTheJson() throws Exception {
		JSONObject a = new JSONBuilder().toJSONObject(new Model()).getJSONObject("a");
		// The double 2 is expected in the JSON text as 2, not 2.0.
		assertEquals("[1.5,2]", a.get("scores").toString());
		// The null element is kept as a JSON null and is not dropped from the array.
		assertEquals("[\"x\",null]", a.get("names").toString());
		assertEquals(3, a.getInt("level"));
		assertEquals("b", new JSONBuilder().toJSONObject(new Object() {
			@ExposeAsField(path = "v")
			public String v = "b";
		}).getString("v"));
	}
}
