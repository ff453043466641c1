package com.ixnovik.unityvideoplayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads numbered cues, each with a timing line and text up to a blank line, into a time-sorted
 * list of text and clear points.
 */
class SubtitleParser
{
	private static class SubtitleCue implements Comparable<SubtitleCue>
	{
		public long timeMillis;
		public String text;
		
		@Override
		public int compareTo(final SubtitleCue rhs)
		{
			long timeDiff = timeMillis - rhs.timeMillis;
			// Compares by sign rather than casting the long difference to int, which could
			// overflow.
			return timeDiff < 0 ? -1 : timeDiff > 0 ? 1 : 0;
		}
	}
	
	private ArrayList<SubtitleCue> cues = new ArrayList<SubtitleCue>();
	/**
	 * Reused by every getTextAt call, so lookups must not run concurrently.
	 */
	private SubtitleCue searchKey = new SubtitleCue();

	Pattern timePattern = Pattern.compile("(\\d+)");
	
	SubtitleParser(InputStream subtitleStream)
	{
		InputStreamReader contents = null;
		
		try
		{
			contents = new InputStreamReader(subtitleStream, "UTF8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		StringBuilder sb = new StringBuilder();
		BufferedReader br = new BufferedReader(contents);
		
		try
		{
			// The mark allows the single character read for the byte order check to be pushed
			// back.
			br.mark(2);
			char[] charBOM = new char[1];
			
			// Skip a leading byte order mark
			if (br.read(charBOM, 0, 1) > 0 && charBOM[0] != '\uFEFF')
			{
				br.reset();
			}
			
			int id = 1;
			String numLine, timeLine, textLine;
			
			while (true)
			{
				numLine = br.readLine();
				if (numLine == null)
					break;
				
				int parsedId;
				
				try
				{
					parsedId = Integer.parseInt(numLine);
				}
				catch (NumberFormatException ex)
				{
					// Blank lines between cues are skipped
					if (numLine.length() <= 0)
						continue;
					
					parsedId = -1;
				}
				
				// Cue numbers must run 1, 2, 3 and so on. The first gap or non-numeric line stops
				// parsing, and earlier cues are kept.
				if (parsedId != id)
					break;
				
				++id;
				timeLine = br.readLine();
				
				if (timeLine == null)
					break;
				
				sb.setLength(0);
				
				// The cue text runs until the next blank line
				while (true)
				{
					textLine = br.readLine();
					if (textLine == null || textLine.length() <= 0)
						break;
					
					if (sb.length() > 0)
					{
						// Lines of a multi-line cue are joined with CRLF.
						sb.append("\r\n");
					}
					
					sb.append(textLine);
				}
				
				addCue(timeLine, sb.toString());
				
				if (textLine == null)
					break;
			}
		}
		catch (IOException | IllegalStateException e)
		{
			// A timing line without eight numbers also stops parsing, and earlier cues are kept.
			e.printStackTrace();
		}

		try
		{
			subtitleStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	private void addCue(String timeLine, String text)
	{
		// The matcher is shared by both timestamps, so the first four numbers give the start and
		// the next four the end. For example, 00:01:02,500 --> 00:01:04,000 gives 62500 and 64000.
		Matcher timeMatcher = timePattern.matcher(timeLine);
		SubtitleCue entry = new SubtitleCue();
		
		entry.text = text;
		entry.timeMillis = parseTimestamp(timeMatcher);
		// Both timestamps are read before either cue is added, so a bad end time adds neither.
		long endMillis = parseTimestamp(timeMatcher);
		// Cues are appended in file order, and the binary search relies on that order being
		// ascending in time.
		cues.add(entry);

		// An empty cue is always interspersed with every text cue to clear the
		// display for when there is no text.
		entry = new SubtitleCue();
		entry.text = null;
		entry.timeMillis = endMillis;
		cues.add(entry);
	}
	
	private long parseTimestamp(final Matcher tm)
	{
		tm.find();
		int hours = Integer.parseInt(tm.group()) * 3600000;
		tm.find();
		int minutes = Integer.parseInt(tm.group()) * 60000;
		tm.find();
		int seconds = Integer.parseInt(tm.group()) * 1000;
		tm.find();
		int milliseconds = Integer.parseInt(tm.group());
		return hours + minutes + seconds + milliseconds;
	}
	
	public String getTextAt(long timeMillis)
	{
		searchKey.timeMillis = timeMillis;
		int idx = Collections.binarySearch(cues, searchKey);

		if (idx < 0)
		{
			// binarySearch returns -(insertion point) - 1, so this picks the last cue at or before
			// the time. With cues at 1000 and 3000, a time of 2000 picks the cue at 1000, and 500
			// gives -1, meaning no text.
			idx = -2 - idx;

			if (idx < 0)
			{
				return null;
			}
		}

		return cues.get(idx).text;
	}
}
