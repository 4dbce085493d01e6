/*
 * Checks the rules the app's features rest on, each test calling one piece directly with fixed
 * input, with no activity started. Decryption must round-trip what the course server encrypts.
 * E-mail checks must accept and reject fixed sample addresses. Stream addresses must end in
 * `.m3u8`. A chapter must list itself first, then its lessons.
 */
package com.coder.wyzc_formal_edition_mibox_tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.coder.wyzc_formal_edition_mibox_tv.entity.CourseChApter;
import com.coder.wyzc_formal_edition_mibox_tv.util.Constants;
import com.coder.wyzc_formal_edition_mibox_tv.util.Decrypt_Utils;
import com.coder.wyzc_formal_edition_mibox_tv.util.PublicUtils;

import server.CourseServer;

/** The rules the jobs rest on: decryption, e-mail and stream addresses, chapter rows. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void decryptsWhatTheServerEncryptsWithEachKey() throws Exception {
		String json = "{\"code\":\"1000\",\"msg\":\"记录成功\"}";
		// Each key must round-trip the same JSON. Any key that fails to decrypt or gives back
		// different text fails the whole test.
		for (String key : Arrays.asList("YOUR_KEY", "KEY_HERE", Constants.HTTP_KEY)) {
			assertEquals(json, Decrypt_Utils.decode(key, CourseServer.encrypt(key, json)));
		}
		// the key is its first 8 bytes
		assertEquals(json, Decrypt_Utils.decode("YOUR_HTT", CourseServer.encrypt(Constants.HTTP_KEY, json)));
		try {
			// Decrypting with a key other than the one used to encrypt must throw
			// `BadPaddingException`. If `decode` returns instead, the `AssertionError` is thrown;
			// the catch block only takes `BadPaddingException`, so it does not swallow that error.
			Decrypt_Utils.decode("KEY_HERE", CourseServer.encrypt("YOUR_KEY", json));
			throw new AssertionError("decrypted with the wrong key");
		} catch (javax.crypto.BadPaddingException expected) {
			// the wrong key
		}
	}

	@Test
	public void emailAddresses() {
		PublicUtils pu = Tv.user();
		// These addresses cover dots and `+` in the part before `@`, `_` and `-` in both parts,
		// and a domain with several levels.
		for (String good : Arrays.asList("zhangsan@example.com", "li.si+tv@mail.example.com.cn", "a_b-c@x-y.org")) {
			assertTrue(good, pu.isEmail(good));
		}
		// These must be rejected: no `@`, a domain without a dot, nothing before `@`, a space, a
		// domain starting with a dot, and a one-letter last part.
		for (String bad : Arrays.asList("zhangsan", "zhangsan@example", "@example.com", "zhang san@example.com",
				"zhangsan@.com", "zhangsan@example.c")) {
			assertFalse(bad, pu.isEmail(bad));
		}
	}

	@Test
	public void streamAddressesWithoutM3u8GetIt() {
		// The extension after the last dot is replaced by `m3u8`, so `2.mp4` becomes `2.m3u8`.
		assertEquals("http://www.courses.example/video/2.m3u8", PublicUtils.createM3u8Url("http://www.courses.example/video/2.mp4"));
		assertEquals("http://www.courses.example/video/2.m3u8", PublicUtils.createM3u8Url("http://www.courses.example/video/2"));
		// The dot in the directory `v.1` is kept, so only a dot in the last path segment counts as
		// an extension.
		assertEquals("http://www.courses.example/v.1/2.m3u8", PublicUtils.createM3u8Url("http://www.courses.example/v.1/2.flv"));
	}

	@Test
	public void chapterRowsAreTheTitleThenItsLessons() {
		HashMap<String, String> first = new HashMap<String, String>(), second = new HashMap<String, String>();
		// `assertSame` below checks identity, so the chapter must hand out the very lesson maps it
		// was given.
		CourseChApter chapter = new CourseChApter("Java简介", new ArrayList<>(Arrays.asList(first, second)),
				"r1", "1", "0", "0", "1");
		// The row count is one title row plus one row per lesson: 1 + 2 = 3.
		assertEquals(3, chapter.getItemCount());
		assertSame(chapter, chapter.getItem(0));
		assertSame(first, chapter.getItem(1));
		assertSame(second, chapter.getItem(2));
	}
}
