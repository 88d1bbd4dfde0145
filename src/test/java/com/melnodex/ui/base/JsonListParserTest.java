package com.melnodex.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class JsonListParserTest {

	@Test
	public void parsesTheListOrGivesNull() throws Exception {
		assertEquals(Arrays.asList("house", "remix"),
				JsonListParser.parseStrings(new JSONObject("{\"List\":[\"house\",\"remix\"]}")));
		assertNull(JsonListParser.parseStrings(new JSONObject("{\"Code\":200}")));
		assertNull(JsonListParser.parseStrings(null));
	}
}
