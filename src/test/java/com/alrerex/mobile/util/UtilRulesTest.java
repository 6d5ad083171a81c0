/*
 * Sorts five friends by FriendVO's natural order and checks the resulting nickname sequence.
 */
package com.alrerex.mobile.util;

import static org.junit.Assert.assertEquals;

import com.alrerex.mobile.dataprovider.entity.FriendResultVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** How friends are sorted: Chinese names by their pinyin among Latin names. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void friendsSortByPinyinAmongLatinNames() {
		List<FriendResultVO.FriendVO> friends = new ArrayList<FriendResultVO.FriendVO>();
		// 陈 (chen) falls between Anna and Dora, and 李 (li) and 王 (wang) come after Dora, so the
		// order depends on the pinyin initials.
		for (String name : Arrays.asList("王五", "Dora", "李四", "Anna", "陈一")) {
			FriendResultVO.FriendVO friend = new FriendResultVO.FriendVO();
			friend.setUserid(name);
			friend.setNickname(name);
			friends.add(friend);
		}
		// Collections.sort uses FriendVO's compareTo, so this checks that ordering directly.
		Collections.sort(friends);
		List<String> names = new ArrayList<String>();
		for (FriendResultVO.FriendVO friend : friends) {
			names.add(friend.getNickname());
		}
		assertEquals(Arrays.asList("Anna", "陈一", "Dora", "李四", "王五"), names);
	}
}
