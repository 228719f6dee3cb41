/*
 * Downloads an SRT subtitle file on a background thread, saves it as temp.srt in the app's files
 * directory, parses it into "timing|text" strings and answers lookups by playback time in
 * milliseconds. Each loadSrt call increments curTask and clears the current list. A download
 * thread keeps its own task id and stops copying, or drops its result, once curTask has moved on,
 * so only the newest load publishes. getTextString reads the volatile list without locking.
 */
package com.pelritor.aphone.ui.player;

import android.content.Context;

import com.android.common.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class SrtParser {

	/**
	 * Null while loading, after a failed load, or after a call with null arguments; each entry
	 * looks like "00:01:02,500 --> 00:01:05,000|text", with multi-line text joined by newlines.
	 */
	private volatile ArrayList<String> srtArray;

	private volatile int curTask;

	/**
	 * Synchronized with the publish block in LoadThread, so the increment and the check-then-set
	 * cannot interleave; null arguments still cancel the previous load and clear subtitles.
	 */
	public synchronized void loadSrt(Context context, String url){
		curTask ++;
		srtArray = null;
		if(context == null || url == null){
			return;
		}
		LoadThread thread = new LoadThread(context, curTask, url);
		thread.start();
	}

	private class LoadThread extends Thread{

		private Context context;
		public int taskId;
		private String url;

		public LoadThread(Context context, int taskId, String url){
			this.context = context;
			this.taskId = taskId;
			this.url = url;
		}

		@Override
		public void run() {
			HttpURLConnection connection;
			InputStream inputStream = null;
			FileOutputStream outputStream = null;
			File saveFile;
            try {
				connection = (HttpURLConnection) new URL(url)
				.openConnection();
				inputStream = connection.getInputStream();
                String fPath = context.getFilesDir().getPath();
                fPath += "/temp.srt";
                LogUtils.e("~~~save~" + fPath);
                saveFile = new File(fPath);
                if(saveFile.exists()){
                	saveFile.delete();
                }
                saveFile.createNewFile();
                outputStream = new FileOutputStream(saveFile);
                byte[] bytes = new byte[1024];
                int count = -1;
                // The task id is checked before every 1024-byte read, so a superseded download
                // stops early; the loop ends when read returns -1.
                while (taskId == curTask && (count = inputStream.read(bytes)) > 0) {
                	outputStream.write(bytes, 0, count);
                }
                if(outputStream != null){
                	outputStream.close();
                	outputStream = null;
                }
                if(inputStream != null){
                	inputStream.close();
                	inputStream = null;
                }
                // A superseded download skips parsing entirely.
                if(taskId != curTask){
                    return;
                }
                ArrayList<String> array = srtToArray(saveFile);
                // A newer load may have started while this file was parsed; its result wins.
                synchronized (SrtParser.this) {
                	if (taskId == curTask) {
                		srtArray = array;
                	}
                }
            } catch (Exception e) {
            	// On any failure srtArray is left null, so getTextString returns null.
            	LogUtils.e("" + e, e);
            }
            finally{
            	if(outputStream != null){
            		try {
            			outputStream.close();
            		} catch (IOException e) {
            			LogUtils.e("" + e, e);
            		}
            	}
            	if(inputStream != null){
            		try {
            			inputStream.close();
            		} catch (IOException e) {
            			LogUtils.e("" + e, e);
            		}
            	}
            }			
		}		
	}

	/**
	 * Binary search over entries sorted by start time. Returns null when nothing is loaded or no
	 * entry covers time; both ends are inclusive.
	 */
	public String getTextString(int time){
		if(srtArray == null || srtArray.isEmpty()){
			return null;
		}
		int min = 0;
		String resultText = null;
		int max = srtArray.size() - 1;
		int mid = 0;

		while(min <= max){
			mid = (min + max)/2;
			String srtString = srtArray.get(mid);
			// For "00:01:02,500 --> 00:01:05,000|Hi", begin is 60000+2000+500 = 62500; the second
			// timestamp starts at index 17, giving an end of 65000, so time 63000 returns "Hi".
			int beginTime = Integer.parseInt(srtString.substring(0,2))*60*60*1000 + Integer.parseInt(srtString.substring(3,5))*60*1000 + Integer.parseInt(srtString.substring(6,8))*1000 + Integer.parseInt(srtString.substring(9,12));
			int endTime = Integer.parseInt(srtString.substring(17,19))*60*60*1000 + Integer.parseInt(srtString.substring(20,22))*60*1000 + Integer.parseInt(srtString.substring(23,25))*1000 + Integer.parseInt(srtString.substring(26,29));
			// Entries must be sorted by start time and must not overlap, or the search can skip a
			// matching entry.
			if(beginTime > time){
				max = mid - 1;
			}else if(endTime >= time){
				resultText = srtString.substring(srtString.indexOf("|") + 1);
				break;
			}else{
				min = mid + 1;
			}	
		}
		return resultText;
	}

	private ArrayList<String> srtToArray(File saveFile){
		ArrayList<String> result = new ArrayList<String>(100);
	    String line ="";
	    String oldLine="";
	    String text = "";
	    String temp = "";
	    boolean found = false;
	    // Pattern.matches needs the whole line to match, so a timing line with anything after the
	    // second timestamp is not treated as timing.
	    String reg = "\\d\\d:\\d\\d:\\d\\d,\\d\\d\\d --> \\d\\d:\\d\\d:\\d\\d,\\d\\d\\d";
	    oldLine = "";
	    BufferedReader reader = null;
	    try{
		    // Decodes the file as UTF-8 whatever encoding the server used.
		    reader = new BufferedReader(new InputStreamReader(new FileInputStream(saveFile),"UTF-8"));
	        while((line = reader.readLine())!=null){
	        	// temp is cleared here, so text still pending when a new timing line arrives with
	        	// no blank line before it is discarded.
	        	if(Pattern.matches(reg, line)){
	                found = true;
	                temp = "";
	                oldLine = line;
	                continue;
	            } 
	            // Index-number lines are never kept, because a blank line has already reset found
	            // before them.
	            if(!line.trim().equals("") && found){
	                temp += temp.length()>0 ? "\n" + line : line;
	                continue;
	            } 
	            // An entry is stored when a blank line follows it, or at the end of the file.
	            if(temp !=null &&oldLine.length()!=0 && temp.length()!=0){
	                text = oldLine +"|"+ temp;
	                result.add(text);
	                temp = "";
	            }
	            found = false;
	        }
	        if(oldLine.length()!=0 && temp.length()!=0){
	            result.add(oldLine +"|"+ temp);
	        }
		}catch(Exception e){
			LogUtils.e(e.toString(), e);
		}
	    finally{
	    	if(reader != null){
	    		try {
					reader.close();
				} catch (IOException e) {
					LogUtils.e(e.toString(), e);
				}
	    	}	    	
	    }
		// After an exception this still returns the entries parsed before it.
		return result;
		
	}
}
