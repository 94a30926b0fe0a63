/*
 * Runs as a background task that fetches the promotion game list (the mix) as XML from an online
 * base URL, keeps it in files under the store path, then downloads the splash, icon and logo
 * images the listed games need. run calls downloadIGPMix first, which saves a reply that parses
 * into entries as IGPMixTemp.xml. checkForDownloadIGPData then loads the old and current lists
 * into the shared static fields oldGames and currentGames, and downloadIGPData reads those fields,
 * so it must come after the check. The static flags isDownloadingData and isDownloadingMix are
 * raised while each stage runs, and run reads the first before starting the image stage.
 */
package com.solsatra.android2d.igp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class IGPDownloadOnlineMix implements Runnable
{
	/**
	 * Set true for the span of downloadIGPData; run skips the image stage while it is true.
	 */
	public static boolean isDownloadingData = false;
	/**
	 * Set true while downloadIGPMix runs and cleared on both its success and exception paths.
	 */
	public static boolean isDownloadingMix = false;
	/**
	 * Filled by checkForDownloadIGPData and read by downloadIGPData, so the check must run first.
	 */
	private static ArrayList<GameEntry> oldGames, currentGames;

	public IGPDownloadOnlineMix()
	{
		// Creating a task resets both flags, so a flag left set by an earlier task does not block
		// the image stage of this one.
		IGPDownloadOnlineMix.isDownloadingData = false;
		IGPDownloadOnlineMix.isDownloadingMix = false;
	}

	/**
	 * Returns true only when the list holds exactly as many origin-0 entries as the three built-in
	 * title arrays have in total, and each such entry appears in at least one array. Returns false
	 * for a null list or when the promo and freemium arrays are both null.
	 */
	public static boolean Compare2DefaultIGPMix(ArrayList<GameEntry> oldGames)
	{
		if (oldGames != null && (IGP.promoTitles != null || IGP.freemiumTitles != null))
		{
			int originalLength = 0;
			if (IGP.html5Titles != null)
				originalLength += IGP.html5Titles.length;
			if (IGP.promoTitles != null)
				originalLength += IGP.promoTitles.length;
			if (IGP.freemiumTitles != null)
				originalLength += IGP.freemiumTitles.length;
			
			// Only non-null entries of origin 0 are counted, and the second pass skips the same
			// entries.
			int length = 0;
			for (int i = 0; i < oldGames.size(); i++)
			{
				GameEntry old = oldGames.get(i);
				if (old == null || old.getOrigin() != 0)
					continue;
				length++;
			}

			// A count mismatch already rules out a match, so the per-entry search is skipped.
			if (length != originalLength)
				return false;

			for (int i = 0; i < oldGames.size(); i++)
			{
				GameEntry old = oldGames.get(i);
				if (old == null || old.getOrigin() != 0)
					continue;

				// Position of the game in each default list (list length when absent)
				int promoIndex;
				for (promoIndex = 0; IGP.promoTitles != null && promoIndex < IGP.promoTitles.length
						&& !old.getGameCode().equals(IGP.promoTitles[promoIndex]); promoIndex++)
					;
				int freemiumIndex;
				for (freemiumIndex = 0; IGP.freemiumTitles != null && freemiumIndex < IGP.freemiumTitles.length
						&& !old.getGameCode().equals(IGP.freemiumTitles[freemiumIndex]); freemiumIndex++)
					;
				int html5Index;
				for (html5Index = 0; IGP.html5Titles != null && html5Index < IGP.html5Titles.length
						&& !old.getGameCode().equals(IGP.html5Titles[html5Index]); html5Index++)
					;

				// A missing game scores every array's full length, so the sum equals the total; a
				// hit anywhere lowers it. Example: promo 3, freemium 2, no HTML5 gives length 5; a
				// game at promo index 1 sums 1+2+0=3 and passes, an absent one sums 3+2+0=5 and
				// fails.
				if (promoIndex + freemiumIndex + html5Index >= length)
					return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * A missing or unreadable file gives a null string, which is handed straight to the parser.
	 */
	public static ArrayList<GameEntry> ConvertIGPMix2ProfileArray(String name)
	{
		return ParseIGPMix(ReadIGPMix(name));
	}

	/**
	 * Saves the resource at urlString into a folder named by the game code under the store path.
	 * An existing file is kept and true returned unless override is set. Calls are serialized on
	 * the class lock.
	 */
	private static synchronized boolean DownLoadImageToFile(String urlString, boolean override)
	{
		// lastIndexOf keeps the slash, so "a/b/splash.png" gives "/splash.png" as the file name.
		String filename = urlString.substring(urlString.lastIndexOf("/"));
		InputStream in = null;
		FileOutputStream fos = null;
		try
		{
			File f = new File((IGPUtils.GetStorePath()) + "/" + IGP.gameIgpCode + "/" + filename);
			if (f.exists())
			{
				if (!override)
					return true;
				else
					f.delete();
			}
			
			URLConnection urlc = new URL(urlString).openConnection();
			urlc.setRequestProperty("Connection", "keep-alive");
			in = urlc.getInputStream();
			fos = new FileOutputStream((IGPUtils.GetStorePath()) + "/" + IGP.gameIgpCode + "/" + filename);
			BufferedInputStream bis = new BufferedInputStream(in);
			
			byte[] buff = new byte[16384];
			long dataReturn = 0;
			int read;

			// Reads until read returns -1; that final -1 is also added to dataReturn, so an empty
			// body ends with dataReturn at -1.
			do
			{
				read = bis.read(buff, 0, buff.length);
				dataReturn += read;
				if (read > 0)
					fos.write(buff, 0, read);
			} while (read >= 0);

			fos.flush();
			fos.close();
			bis.close();

			// An empty download leaves no zero-length file behind but still returns true, so the
			// caller moves on to the next URL.
			if (dataReturn <= 0)
			{
				File fileError = new File((IGPUtils.GetStorePath()) + "/" +  IGP.gameIgpCode + "/" + filename);
				if (fileError.exists())
				{
					fileError.delete();
				}
			}

			return true;
		}
		catch (Exception e)
		{
			// Any failure closes whatever streams opened and returns false, which makes
			// downloadIGPData stop the list it is working through.
			e.printStackTrace();
			try
			{
				if (in != null)
					in.close();
				if (fos != null)
					fos.close();
			}
			catch (Exception ex)
			{
			}
			return false;
		}
	}

	public static ArrayList<GameEntry> ParseIGPMix(String stringIGPMix)
	{
		return IGPXmlParser.ReadIGPMix(stringIGPMix);
	}

	/**
	 * Loads the whole file as UTF-8 text with a buffer sized by available(); returns null when the
	 * file is absent or any exception occurs.
	 */
	public static String ReadIGPMix(String name)
	{
		String result = null;

		try
		{
			String PATH = IGPUtils.GetStorePath();
			File file = new File(PATH + "/" + name);
			if (file.exists() == false)
				return null;

			FileInputStream fin = new FileInputStream(file);
			int size = fin.available();
			byte[] buffer = new byte[size];
			fin.read(buffer, 0, size);
			result = new String(buffer, "UTF-8");
			fin.close();

		}
		catch (Exception e)
		{
		}

		return result;
	}

	/**
	 * Replaces the named file with content; null content is ignored and write errors are
	 * swallowed.
	 */
	private static void SaveIGPMix(String name, String content)
	{
		if (content == null)
			return;

		try
		{
			String PATH = IGPUtils.GetStorePath();
			File file = new File(PATH + "/" + name);
			if (file.exists())
			{
				file.delete();
			}
			FileOutputStream fos = new FileOutputStream(file);
			int size = content.getBytes("UTF-8").length;
			fos.write(content.getBytes(), 0, size);
			fos.flush();
			fos.close();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Returns true when images must be fetched: when no current list has entries, or when any
	 * entry lacks its splash, icon or required logo file. The downloaded temp list is preferred;
	 * IGPNewMix.xml is used when the temp list parses to no entries.
	 */
	private static boolean checkForDownloadIGPData()
	{
		oldGames = ConvertIGPMix2ProfileArray("IGPOldMix.xml");
		currentGames = ConvertIGPMix2ProfileArray("IGPMixTemp.xml");

		if (currentGames.size() == 0)
		{
			currentGames = ConvertIGPMix2ProfileArray("IGPNewMix.xml");
		}


		if (currentGames != null && currentGames.size() > 0)
		{
			for (int i = 0; i < currentGames.size(); i++)
			{
				GameEntry game = (GameEntry) currentGames.get(i);

				boolean isHasLogo = true;
				// Type 2 entries are not checked for a logo, matching downloadIGPData, which never
				// fetches one for them.
				if (game.getType() != 2)
					isHasLogo = IGPUtils.IsFileExisted(game.getLogoUrl());
					
				if (!IGPUtils.IsFileExisted(game.getSplashUrl()) || !IGPUtils.IsFileExisted(game.getIconUrl()) || !isHasLogo)
				{
					return true;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Fetches every image URL of the current list without overwriting existing files, and only
	 * when that pass stops on a failure tries the old list's images. IGP state is saved and the
	 * busy flag cleared even after an exception.
	 */
	private static void downloadIGPData()
	{
		isDownloadingData = true;
		try
		{
			// Lowers this worker thread's priority so the image transfers yield CPU to the
			// interface thread.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			
			ArrayList<String> listStringOld = new ArrayList<String>();
			ArrayList<String> listStringCurrent = new ArrayList<String>();
			for (int i = 0; i < currentGames.size(); i++)
			{
				listStringCurrent.add(currentGames.get(i).getSplashUrl());
				listStringCurrent.add(currentGames.get(i).getIconUrl());
				if (currentGames.get(i).getType() != 2)
					listStringCurrent.add(currentGames.get(i).getLogoUrl());
			}

			for (int i = 0; i < oldGames.size(); i++)
			{
				listStringOld.add(oldGames.get(i).getSplashUrl());
				listStringOld.add(oldGames.get(i).getIconUrl());
				if (oldGames.get(i).getType() != 2)
					listStringOld.add(oldGames.get(i).getLogoUrl());
			}

			int i;
			int listSize = listStringCurrent.size();
			for (i = 0; i < listSize; ++i)
			{
				if (!DownLoadImageToFile((String) listStringCurrent.get(i), false))
					break;
			}
			// i short of listSize means a download failed, which is the only case that moves on to
			// the old list.
			if (i < listSize)
			{
				listSize = listStringOld.size();
				for (i = 0; i < listSize; ++i)
				{
					if (!DownLoadImageToFile((String) listStringOld.get(i), false))
						break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			isDownloadingData = false;
		}

		IGP.saveStateIGP();
		isDownloadingData = false;
	}

	/**
	 * Requests the mix for this game code and resolution tag with 10-second connect and read
	 * timeouts, sending the game's user agent and language.
	 */
	private static void downloadIGPMix()
	{
		isDownloadingMix = true;

		String content = "";

		// Example: base URL + game code + "/" + resolution tag, with no separator added after the
		// base.
		String urlStr = IGPConfig.onlineMixBaseUrl + IGP.gameIgpCode + "/" + IGP.defaultResolutionTag;

		try
		{
			URL url = new URL(urlStr);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setRequestProperty("Content-Type", "application/xml");
			connection.setRequestProperty("User-Agent", IGP.userAgent);
			connection.setRequestProperty("Accept-Language", IGP.gameLanguage);
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK)
			{

				InputStream inputStream = connection.getInputStream();

				content = IGPUtils.convertStreamToString(inputStream);
				// The temp file is written only for an HTTP 200 reply that holds a mix. Other codes
				// leave content empty.
				if (ParseIGPMix(content).size() > 0)
					IGPDownloadOnlineMix.SaveIGPMix("IGPMixTemp.xml", content);
			}
		}
		catch (Exception e)
		{
			content = "";
			isDownloadingMix = false;
		}

		// The reply is parsed again; when it yields no entries (an exception, a non-200 reply or
		// an empty list), IGPMixTemp.xml is renamed to IGPNewMix.xml.
		ArrayList<GameEntry> downloadedIGPMix = IGPDownloadOnlineMix.ParseIGPMix(content);
		if (downloadedIGPMix.size() == 0)
		{
			IGPUtils.RenameFile("IGPMixTemp.xml", "IGPNewMix.xml");
		}
		
		isDownloadingMix = false;
	}

	/**
	 * Returns the welcome display settings the XML parser extracts from the given mix text.
	 */
	public static String[] getWelcomeDisplayIGPMix(String content) {
		String[] wcConfig = IGPXmlParser.ReadWelcomeDisplayInIGPMix(content);
		return wcConfig;
	}
	
	/**
	 * The mix is fetched first so the check sees the newest temp file; images are fetched only
	 * when something is missing and no image download is already running.
	 */
	@Override
	public void run()
	{
		// get igp mix
		downloadIGPMix();
		
		// download splashes, icons
		if(checkForDownloadIGPData() && !isDownloadingData)
		{
			downloadIGPData();
		}
	}
}
