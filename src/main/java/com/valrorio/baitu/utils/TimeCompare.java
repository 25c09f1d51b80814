/*
 * Orders message entries by ascending time, using the difference of their getTime values as the
 * result.
 */
package com.valrorio.baitu.utils;

import com.valrorio.baitu.entrys.MessageInfoEntry;

import java.util.Comparator;

public class TimeCompare  implements Comparator<MessageInfoEntry>{

	@Override
	public int compare(MessageInfoEntry o1, MessageInfoEntry o2) {
		return (int)(o1.getTime()-o2.getTime());
	}

}
