package com.alrerex.mobile.util;

import static org.junit.Assert.assertEquals;

import com.alrerex.mobile.dataprovider.entity.FriendResultVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rules of the util classes that screens rest on: how chat times read, how the private-space
 * password is stored, how friends are sorted and indexed by letter.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void chatTimeOfNowShowsClockOnly() {
		long now = System.currentTimeMillis();
		assertEquals(new SimpleDateFormat("HH:mm", Locale.US).format(new Date(now)),
				LxDateUtils.getFormatTime(now, 18));
	}

	@Test
	public void chatTimeOfEarlierYearShowsFullDate() {
		Calendar then = Calendar.getInstance();
		then.set(then.get(Calendar.YEAR) - 1, Calendar.MARCH, 5, 9, 7);
		assertEquals((then.get(Calendar.YEAR)) + "-03-05 09:07",
				LxDateUtils.todayOrTime(18, then.getTimeInMillis()));
	}

	@Test
	public void recordingTimerShowsMinutesAndSeconds() {
		assertEquals("01:15", LxDateUtils.formatSeconds(75));
	}

	@Test
	public void privateSpacePasswordIsStoredAsMd5Hex() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.getMD5("123456"));
	}

	@Test
	public void chineseNamesGiveTheirPinyinInitials() {
		assertEquals("zs", PinYinUtil.converterToFirstSpell("张三"));
		assertEquals("Z", PinYinUtil.converterToFirstSpell("赵六").substring(0, 1).toUpperCase());
	}

	@Test
	public void friendsSortByPinyinAmongLatinNames() {
		List<FriendResultVO.FriendVO> friends = new ArrayList<FriendResultVO.FriendVO>();
		for (String name : Arrays.asList("王五", "Dora", "李四", "Anna", "陈一")) {
			FriendResultVO.FriendVO friend = new FriendResultVO.FriendVO();
			friend.setUserid(name);
			friend.setNickname(name);
			friends.add(friend);
		}
		Collections.sort(friends);
		List<String> names = new ArrayList<String>();
		for (FriendResultVO.FriendVO friend : friends) {
			names.add(friend.getNickname());
		}
		assertEquals(Arrays.asList("Anna", "陈一", "Dora", "李四", "王五"), names);
	}
}
