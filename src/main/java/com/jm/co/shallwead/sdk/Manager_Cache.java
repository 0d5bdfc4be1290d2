/*
 * Maps a numeric cache type and key to a file in the SDK cache directory and keeps that file
 * filled from the ad server, from app assets or from a web URL. Each download path first reads the
 * file's last-modified time, using -1 when the file is absent. It fetches only when that time is
 * more than 48 hours old or lies in the future. loadCache blocks on a server download when no file
 * exists; otherwise it starts a background refresh. Either way it then reads whatever file is
 * present. Synchronous server replies go through saveReply, which writes non-empty buffers and
 * only touches the modification time for empty ones.
 */
package com.jm.co.shallwead.sdk;

import com.jm.co.shallwead.sdk.calls.CacheCall;
import com.jm.co.shallwead.sdk.client.ClientSupport;
import com.jm.co.shallwead.sdk.codec.BufferCodec;
import com.jm.co.shallwead.sdk.common.SdkLog;
import com.jm.co.shallwead.sdk.download.DownloadThread;
import com.jm.co.shallwead.sdk.hash.KeyHash;
import com.jm.co.shallwead.sdk.io.CacheFile;
import com.jm.co.shallwead.sdk.time.Clock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class Manager_Cache {

	/**
	 * Builds the file name from a fixed prefix per type. Type 2 with key "x" gives "AdBanner_x".
	 * Types 80 and 90 append a hash of the key's UTF-8 bytes instead of the key itself. Any
	 * unlisted type throws IOException, and a hashing failure is rethrown as an IOException
	 * carrying only its message.
	 */
	public static String getCacheKey(int buffer_type, String key) throws IOException {
		String sRet = "";
		switch (buffer_type) {
			case 1:
			{
				sRet = "AdThumbnail_" + key;
				break;
			}
			case 2:
			{
				sRet = "AdBanner_" + key;
				break;
			}
			case 5:
			{
				sRet = "AdSWFBanner_" + key;
				break;
			}
			case 6:
			{
				sRet = "AdSWFBannerRes_" + key;
				break;
			}
			case 10:
			{
				sRet = "AdImageAd_" + key;
				break;
			}
			case 11:	//video ad.
			{
				sRet = "AdVideoAd_" + key;
				break;
			}
			case 20:
			{
				sRet = "Ad_CPI_DialogImage_" + key;
				break;
			}
			case 80:
			{
				try {
					sRet = "Asset_" + KeyHash.hash(key.getBytes("UTF-8"));
				} catch (Exception e) {
					throw new IOException(e.getMessage());
				}
				break;
			}
			case 90:
			{
				try {
					sRet = "WebURI_" + KeyHash.hash(key.getBytes("UTF-8"));
				} catch (Exception e) {
					throw new IOException(e.getMessage());
				}
				break;
			}
			default:
			{
				throw new IOException("Invalid Parameter Type " + buffer_type + ", Key " + key);
			}
		}
		return sRet;
	}

	public static String getFilePath_Cache(int cacheType, String cacheKey) throws IOException {
		// Joins the cache directory path and the cache key with "/". An invalid type surfaces as
		// getCacheKey's IOException.
		return (new StringBuilder(ExSDKManager.getAdLivoCacheDir().getPath())).append("/").append(getCacheKey(cacheType, cacheKey)).toString();
	}

	/**
	 * Reads the whole file into an array sized by the file length cast to int. Any failure,
	 * including a missing file or an invalid type, deletes the cache file and returns null.
	 */
	static byte[] readCache(int cacheType, String cacheKey) {
		CacheFile frecord = null;
		try {
			frecord = new CacheFile(Manager_Cache.getFilePath_Cache(cacheType, cacheKey), "r");

            byte cacheBuffer[] = new byte[ (int)frecord.file.length()];
            frecord.readFully(cacheBuffer);
            frecord.close();
            // Nulling after the explicit close stops the finally block from closing the file a
            // second time.
            frecord = null;
            return cacheBuffer;
        } catch (Throwable ex) {
            Manager_Cache.deleteCache(cacheType, cacheKey);
        } finally {
            if (frecord != null) {
                frecord.close();
                frecord = null;
            }
        }
        return null;
    }

    /**
     * When no file exists, the caller waits for the server download before reading. When a file
     * exists, the current contents are read right away, so the result may predate a refresh
     * running on another thread.
     */
    static byte[] loadCache(int cacheType, String cacheKey) {
        if (isFileExist(cacheType, cacheKey) == false) {
            download_FromServer(cacheType, cacheKey);
        } else {
			download_FromServer_Async(cacheType, cacheKey);
		}
        return readCache(cacheType, cacheKey);
    }

    public static void deleteCache(int cacheType, String cacheKey) {
        try {
            File file = new File(getFilePath_Cache(cacheType, cacheKey));
            // File.delete returns false for a missing file, which is ignored; only failures to
            // build the path are logged.
            file.delete();
            file = null;
        } catch (IOException ex) {
            SdkLog.error(ex);
        }
    }

    static void saveReply(CacheCall reply) {
		// A non-empty reply is written to the cache file; type 5 is decoded through BufferCodec
		// first, and other types are written raw through the underlying file. An empty reply only
		// sets the modification time to now. That restarts the 48-hour window, so the next
		// download check skips the fetch.
		if (reply.Reply_Buffer.length > 0) {
			CacheFile cacheFile = null;
			try {
				cacheFile = new CacheFile(getFilePath_Cache(reply.Call_CacheType, reply.Call_CacheKey));
				if (reply.Call_CacheType != 5) {
					cacheFile.file.write(reply.Reply_Buffer);
				} else {
					cacheFile.write(BufferCodec.decode(reply.Reply_Buffer));
				}
			} catch (IOException ex) {
				SdkLog.error(ex);
			} finally {
				if (cacheFile != null) {
					cacheFile.close();
					cacheFile = null;
				}
			}
       	} else {
			try {
				File file = new File(getFilePath_Cache(reply.Call_CacheType, reply.Call_CacheKey));
				file.setLastModified(Clock.now());
				file = null;
			} catch (IOException ex) {
				SdkLog.error(ex);
			}
		}
	}

    /**
     * Copies from app assets only while no type 80 file exists. Once a file exists, refreshes go
     * to the server under the same key, subject to the 48-hour check.
     */
    public static void download_FromAssetOrServer(String assetURL) {
    	long lLastModified = -1;
		File file = null;
    	try {
			file = new File(getFilePath_Cache(80, assetURL));
			if (file.exists() == true) {
				lLastModified = file.lastModified();
			}
    	} catch (IOException ex) {
			SdkLog.error(ex);
		}

		SdkLog.debug("download_FromAsset Key:" + assetURL + ", lLastModified" + lLastModified);
		if (lLastModified == -1) {
			download_FromAsset(assetURL);
		} else {
			download_FromServer(80, assetURL);
		}
	}

	public static void download_FromAsset(String assetURL) {
		long lLastModified = -1;
		File file = null;
		try {
			file = new File(getFilePath_Cache(80, assetURL));
			if (file.exists() == true) {
				lLastModified = file.lastModified();
			}
    	} catch (IOException ex) {
			SdkLog.error(ex);
		}

		// file stays null only when building the path failed, and then nothing is copied.
		if (file != null) {
			SdkLog.debug("download_FromAsset Key:" + assetURL + ", lLastModified" + lLastModified);
			if (lLastModified == -1) {
				InputStream in = null;
				FileOutputStream out = null;

				try {
					in = ShallWeAd.getContext().getAssets().open(assetURL.substring(7));
					out = new FileOutputStream(file);
					copy(in, out);
				} catch(Exception ex) {
					SdkLog.error(ex);
					try {
						// Removing a partial copy means the next download_FromAssetOrServer sees
						// no file and retries the asset copy.
						if (file.exists() == true) {
							file.delete();
						}
					} catch (Throwable ignored) {

					}
				} finally {
					if(out != null) {
						try {
							out.close();
						} catch(Throwable ex) {
							SdkLog.error(ex);
						}
					}
					if (in != null) {
						try {
							in.close();
						} catch(Throwable ex) {
							SdkLog.error(ex);
						}
					}
				}
			}
		}
	 }

    public static void download_FromServer(int cacheType, String cacheKey) {
    	long lLastModified = -1;
    	try {
			File file = new File(getFilePath_Cache(cacheType, cacheKey));
			if (file.exists() == true) {
				lLastModified = file.lastModified();
			}
    	} catch (IOException ex) {
			SdkLog.error(ex);
		}

    	SdkLog.debug("download_FromServer Type:" + cacheType + " Key:" + cacheKey + ", lLastModified" + lLastModified + ", " + Clock.now());
    	// -1 is always below the threshold, so a missing file is always fetched. The window is
    	// 1000*60*60*48 = 172,800,000 ms. A file modified 50 hours ago is fetched, one modified an
    	// hour ago is skipped, and one dated ahead of the clock is fetched.
    	if (lLastModified < (Clock.now() - (1000 * 60 * 60 * 48)) || Clock.now() < lLastModified) {
			try {
				CacheCall call = new CacheCall();
				call.Call_ZZ_JarVersion = 12;
				call.Call_ZZ_AppKey = ShallWeAd.getAppKey();

				call.Call_CacheType = cacheType;
				call.Call_CacheKey = cacheKey;
				call.Call_LocalLastModified = lLastModified;
				call.Call_DeviceWidth = ClientSupport.getScreenWidth();

				SdkLog.debug("start Download LastModified " + lLastModified);
				// The blocking send waits up to 5000 for a reply.
				if (ClientSupport.send(call, 5000)) {
					// The reply is saved only when send reports success; on a timeout or failure
					// the existing file is left as it is.
					saveReply(call);
				}
			} catch (Throwable ex) {
				SdkLog.error(ex);
			}
		}
    }
    /**
     * Sends the same request as download_FromServer, but on a minimum-priority DownloadThread
     * whose listener receives the reply, so the caller returns at once.
     */
    public static void download_FromServer_Async(int cacheType, String cacheKey) {
    	long lLastModified = -1;
		try {
			File file = new File(getFilePath_Cache(cacheType, cacheKey));
			if (file.exists() == true) {
				lLastModified = file.lastModified();
			}
    	} catch (IOException ex) {
    		SdkLog.error(ex);
		}

    	SdkLog.debug("downloadCacheFile Type:" + cacheType + " Key:" + cacheKey + ", lLastModified" + lLastModified + ", " + Clock.now());
    	if (lLastModified < (Clock.now() - (1000 * 60 * 60 * 48)) || Clock.now() < lLastModified) {
    		try {
				CacheCall call = new CacheCall();
				call.Call_ZZ_JarVersion = 12;
				call.Call_ZZ_AppKey = ShallWeAd.getAppKey();

				call.Call_CacheType = cacheType;
				call.Call_CacheKey = cacheKey;
				call.Call_LocalLastModified = lLastModified;
				call.Call_DeviceWidth = ClientSupport.getScreenWidth();

				SdkLog.debug("start Download LastModified " + lLastModified);
				DownloadThread downloader = new DownloadThread(call);
				downloader.setListener(new CacheDownloadListener());
				downloader.setPriority(Thread.MIN_PRIORITY);
				downloader.start();
			} catch (Throwable ex) {
				SdkLog.error(ex);
    		}
		}
	}
    
	public static void download_FromWeb(String webURL) {
		// Keys of two characters or fewer are skipped entirely.
		if (webURL.length() > 2) {
			long lLastModified = -1;
			File file = null;
			try {
				file = new File(getFilePath_Cache(90, webURL));
				if (file.exists() == true) {
					lLastModified = file.lastModified();
				}
			} catch (IOException ex) {
				SdkLog.error(ex);
			}
			
			if (file != null) {
				SdkLog.info("downloadWebFile Url:" + webURL + " to:" + file.getPath());
				if (lLastModified < (Clock.now() - (1000 * 60 * 60 * 48)) || Clock.now() < lLastModified) {
					HttpURLConnection connection = null;
					InputStream in = null;
					FileOutputStream out = null;
					try {
						// A plain GET streams the body straight into the type 90 cache file.
						connection = (HttpURLConnection) new URL(webURL).openConnection();
						connection.setRequestMethod("GET");
						connection.connect();

						in = connection.getInputStream();
						out = new FileOutputStream(file);
						copy(in, out);
					} catch (Throwable ex) {
						SdkLog.error(ex);
						if (connection != null) {
							try {
								SdkLog.info("response " + connection.getResponseCode());
							} catch (IOException ea) {
								SdkLog.error(ea);
							}
						}
						// After any failure, the file is deleted if present, whether it is a
						// partial download or the previously cached copy.
						try {
							if (file.exists() == true) {
								file.delete();
							}
						} catch (Throwable ignored) {

						}
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (Throwable ex) {
								SdkLog.error(ex);
							}
						}
						if (in != null) {
							try {
								in.close();
							} catch (Throwable ex) {
								SdkLog.error(ex);
							}
						}
						if (connection != null) {
							connection.disconnect();
						}
					}
				}
			}
		}
	}

	/**
	 * Copies in 4096-byte chunks until read returns -1. Neither stream is closed; callers close
	 * both.
	 */
	public static void copy(InputStream in,
			OutputStream out) throws IOException {
		byte buf[] = new byte[4096];
		for (int len = in.read(buf); len != -1; len = in
				.read(buf)) {
			out.write(buf, 0, len);
		}
	}

	/**
	 * Returns false both for a missing file and for a type that getCacheKey rejects.
	 */
	public static boolean isFileExist(int cacheType, String cacheKey) {
		try {
			File file = new File(getFilePath_Cache(cacheType, cacheKey));
			if (file.exists() == true) {
				return true;
			}
		} catch (Exception ignored) {

		}
		return false;
	}
}
