/*
 * Android service that holds the in-memory audio cache map and starts separate services to save
 * it, load it and download files, while deletes run on a FileDeleteTask. It relays the results as
 * its own AudioCache broadcasts. Work is asynchronous: each request starts a worker, and the three
 * receivers registered in onCreate update this service's fields when the worker reports back.
 * Switching cache files goes through requestLoad, which saves the currently loaded file first and
 * records the new name in pendingFile; the saver receiver starts that load once the save ends. The
 * CacheStore methods delegate to the current map and return empty defaults while it is null, as it
 * is after onDestroy.
 */
package com.garvario.marocclassic;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService
	extends Service
	implements CacheStore
{

	private final Handler handler = new Handler();
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;



	/**
	 * The service starts with an empty map and empty file names; onCreate replaces the map only if
	 * it is null or the shared EMPTY instance.
	 */
	public AudioCacheService()
	{
		cache = new AudioCacheMap();
		loadedFile = "";
		pendingFile = "";
	}

	/**
	 * saving and savingFile describe the one save in flight; the saver receiver reacts only to
	 * results whose file name equals savingFile.
	 */
	boolean saving;
	String savingFile;
	/**
	 * Puts the whole map into the intent as a parcelable and starts AudioCacheSaver. A second
	 * request for the file already being saved returns early, while a save of another file
	 * replaces savingFile, after which results for the earlier file are ignored. An empty name or
	 * a null map does nothing.
	 */
	private void saveCache(String fileName)
	{
		if(fileName != null && fileName.length() > 0 && cache != null)
		{
			if(fileName.equals(savingFile))
				return;

			Intent intent =
				new Intent(this, AudioCacheSaver.class);

			// The cast requires cache to hold an AudioCacheMap; any other CacheStore would throw
			// ClassCastException here.
			AudioCacheMap cacheMap = (AudioCacheMap)this.cache;

			intent.putExtra("com.garvario.marocclassic.extra.AUDIO_CACHE", cacheMap);
			intent.putExtra("com.garvario.marocclassic.extra.FILENAME", fileName);

			saving = true;
			savingFile = fileName;

			startService(intent);
		}

	}

	// CacheStore
	CacheStore cache;
	@Override
	public String makeFilePath(String uri)
	{
		return cache != null ? cache.makeFilePath(uri) : "";
	}

	@Override
	public String getFilePath(String uri)
	{
		return cache != null ? cache.getFilePath(uri) : "";
	}

	@Override
	public String getMimeType(String uri)
	{
		return cache != null ? cache.getMimeType(uri) : "";
	}

	@Override
	public void setStatus(String uri, CacheItemState status)
	{
		if(cache != null)
			cache.setStatus(uri, status);
	}

	@Override
	public void setProgress(String uri, int progress)
	{
		if(cache != null)
			cache.setProgress(uri, progress);
	}

	@Override
	public void setProgressState(String uri, int progress, CacheItemState status)
	{
		if(cache != null)
			cache.setProgressState(uri, progress, status);
	}

	@Override
	public void setDownloaded(String uri, boolean downloaded)
	{
		if(cache != null)
			cache.setDownloaded(uri, downloaded);
	}

	@Override
	public void setFilePath(String uri, String filePath)
	{
		if(cache != null)
			cache.setFilePath(uri, filePath);
	}

	@Override
	public boolean hasItem(String uri)
	{
		return cache != null ? cache.hasItem(uri) : false;
	}

	@Override
	public boolean isCached(String uri)
	{
		return cache != null ? cache.isCached(uri) : false;
	}

	@Override
	public CacheItemState getStatus(String uri)
	{
		return cache != null ? cache.getStatus(uri) : CacheItemState.NONE;
	}

	@Override
	public CacheItem getCacheItem(String uri)
	{
		return cache != null ? cache.getCacheItem(uri) : CacheItem.empty();
	}

	@Override
	public String getCacheDirectory()
	{
		return cache != null ? cache.getCacheDirectory() : "";
	}

	CacheListener listener;
	/**
	 * Only records the listener on the service; the map's own listener is set separately in
	 * onCreate and by the loader receiver.
	 */
	@Override
	public void setListener(CacheListener listener)
	{
		this.listener = listener;
	}



	/**
	 * loadedFile names the file whose contents are in cache, loadingFile and loading describe the
	 * load in flight, and pendingFile holds a load deferred until the current save ends.
	 */
	String loadedFile;
	String loadingFile;
	String pendingFile;
	boolean loading;

	/**
	 * Starts AudioCacheLoader, and the loaded map arrives later through the loader receiver. A
	 * repeat request for the file already loading returns early. A request for another file
	 * replaces loadingFile, so the earlier load's result is then ignored.
	 */
	void loadCache(String fileName)
	{
		if(fileName != null && fileName.length() > 0 && cache != null)
		{
			if(fileName.equals(loadingFile))
				return;

			Intent intent =
				new Intent(this, AudioCacheLoader.class);

			intent.putExtra("com.garvario.marocclassic.extra.FILENAME", fileName);

			loading = true;
			loadingFile = fileName;

			startService(intent);

			// Starting the load satisfies any deferred request for the same name.
			if(fileName.equals(pendingFile))
				pendingFile = "";

		}
	}


	/**
	 * Example: with loadedFile "a.dat", requestLoad("b.dat") sets pendingFile to "b.dat" and saves
	 * "a.dat". When SAVED, CANCELLED or ERROR arrives for "a.dat", the saver receiver calls
	 * loadCache("b.dat"). With nothing loaded yet the load starts at once, and asking for the file
	 * already loaded only drops any deferred request.
	 */
	public void requestLoad(String fileName)
	{
		if(fileName == null || fileName.length() <= 0)
		{
			return;
		}
		if(loadedFile == null || loadedFile.length() == 0)
		{
			loadCache(fileName);
		}
		else
		if(!fileName.equals(loadedFile))
		{
			pendingFile = fileName;

			saveCache(loadedFile);
		}
		else
		{
			pendingFile = "";
		}
	}


	/**
	 * Returns true when the existing file is reused or a download was started. It returns false
	 * for a null map, an empty URI or unavailable storage. A cached entry whose file no longer
	 * exists on disk falls through to a fresh download.
	 */
	public boolean download(String uri, boolean overwrite, boolean autoPlay)
	{
		if(cache != null && uri != null && uri.length() > 0)
		{
			if(!overwrite && cache.isCached(uri))
			{
				// find the file
				String filePath = cache.getFilePath(uri);

				File f = new File(filePath);
				if(f.exists())
				{
					// The existing file is reused: the item becomes READY and ALREADY_IN_CACHE is
					// broadcast instead of downloading.
					cache.setStatus(uri, CacheItemState.READY);

					Intent intent = new Intent();
					intent.setAction("com.garvario.marocclassic.AudioCache.broadcast.ALREADY_IN_CACHE");
					intent.addCategory(Intent.CATEGORY_DEFAULT);

					intent.putExtra("com.garvario.marocclassic.extra.FROM_URI", uri);
					intent.putExtra("com.garvario.marocclassic.extra.TO_PATH", filePath);
					intent.putExtra("com.garvario.marocclassic.extra.AUTOPLAY", autoPlay);

					sendBroadcast(intent);

					return true;
				}
			}
			if(!CacheSettings.isStorageAvailable())
				return false;

			// The item stays QUEUED until the downloader's DOWNLOADING broadcast reaches
			// FileDownloaderReceiver.
			cache.setStatus(uri, CacheItemState.QUEUED);

			File cacheDir = new File(cache.getCacheDirectory());
			// mkdirs also creates any missing parent directories and changes nothing when the
			// directory already exists.
			cacheDir.mkdirs();

			String filePath = cache.makeFilePath(uri);
			cache.setFilePath(uri, filePath);


			Intent intent =
				new Intent(this, FileDownloader.class);

			intent.putExtra("com.garvario.marocclassic.extra.FROM_URI", uri);
			// The target path is read back from the map, so it is whatever setFilePath stored just
			// above.
			intent.putExtra("com.garvario.marocclassic.extra.TO_PATH", cache.getFilePath(uri));
			intent.putExtra("com.garvario.marocclassic.extra.ACCEPT_HEADER", "audio/*");
			intent.putExtra("com.garvario.marocclassic.extra.AUTOPLAY", autoPlay);
			intent.putExtra("com.garvario.marocclassic.extra.OVERWRITE", false);
			ArrayList<String> unacceptable = new ArrayList<String>();
			unacceptable.add("text/html");
			intent.putStringArrayListExtra("com.garvario.marocclassic.extra.UNACCEPTABLE_MIME_TYPES", unacceptable);

			this.startService(intent);

			return true;
		}
		return false;
	}


	/**
	 * Only a DOWNLOADING item gets a CANCEL request sent to FileDownloader; QUEUED and every other
	 * state return without action. The state becomes CANCELLED later, when the downloader's
	 * CANCELLED broadcast reaches FileDownloaderReceiver.
	 */
	public void cancelDownload(String uri)
	{
		if(cache != null && uri != null && uri.length() > 0)
		{
			CacheItemState status = cache.getStatus(uri);
			if(status == CacheItemState.QUEUED)
			{
				return;
			}
			if(status == CacheItemState.DOWNLOADING)
			{
				Intent intent =
					new Intent("com.garvario.marocclassic.FileDownloader.action.CANCEL", null,
						this.getApplicationContext(), FileDownloader.class);

				intent.putExtra("com.garvario.marocclassic.extra.FROM_URI", uri);

				this.startService(intent);

				// set the status in AudioCache on broadcast.
				return;
			}
		}

	}


	/**
	 * Returns false unless the map, URI and storage are available and the item is cached. An empty
	 * stored path counts as success with nothing changed. A path whose file is gone is marked not
	 * downloaded and READY at once. An existing file is deleted on a FileDeleteTask, and its
	 * outcome goes to DeleteCompleteHandler.
	 */
	public boolean deleteItem(String uri)
	{
		if(cache == null || uri == null || uri.length() <= 0 || !CacheSettings.isStorageAvailable() || !cache.isCached(uri))
		{
			return false;
		}

		String filePath = cache.getFilePath(uri);
		if(filePath == null || filePath.length() <= 0)
			return true;

		File f = new File(filePath);
		if(f.exists())
		{
			DeleteCompleteHandler handler =
				new DeleteCompleteHandler(this, uri, filePath);

			FileDeleteTask task =
				new FileDeleteTask(handler);

			task.execute(filePath);
		}
		else
		{
			cache.setDownloaded(uri, false);
			cache.setStatus(uri, CacheItemState.READY);
		}
		return true;
	}


	/**
	 * All three error broadcasts share one action: this one sends an empty FILE,
	 * broadcastErrorFile puts its argument in FILE, and broadcastErrorMessage also adds an
	 * ERROR_MESSAGE extra.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("com.garvario.marocclassic.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.garvario.marocclassic.extra.FILE", "");

		sendBroadcast(intent);
	}

	final void broadcastErrorFile(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.garvario.marocclassic.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.garvario.marocclassic.extra.FILE", fileName);

		sendBroadcast(intent);
	}
	final void broadcastErrorMessage(String fileName, String message) {
		Intent intent = new Intent();
		intent.setAction("com.garvario.marocclassic.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.garvario.marocclassic.extra.ERROR_MESSAGE", message);
		intent.putExtra("com.garvario.marocclassic.extra.FILE", fileName);

		sendBroadcast(intent);
	}
	final void broadcastSaved(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.garvario.marocclassic.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.garvario.marocclassic.extra.FILENAME", fileName);

		sendBroadcast(intent);
	}
	final void broadcastLoaded(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.garvario.marocclassic.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.garvario.marocclassic.extra.FILENAME", fileName);

		sendBroadcast(intent);
	}
	final void broadcastCancelled(String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.garvario.marocclassic.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.garvario.marocclassic.extra.FILENAME", fileName);

		sendBroadcast(intent);
	}
	/**
	 * The state is sent as its enum constant name string, not as the enum value.
	 */
	final void broadcastStatus(String uri, CacheItemState status) {
		Intent intent = new Intent();
		intent.setAction("com.garvario.marocclassic.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.garvario.marocclassic.extra.STATUS", status.name());
		intent.putExtra("com.garvario.marocclassic.extra.FILE", uri);

		sendBroadcast(intent);
	}
	final void broadcastDownloading(String uri, String path) {
		Intent intent = new Intent();
		intent.setAction("com.garvario.marocclassic.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.garvario.marocclassic.extra.FROM_URI", uri);
		intent.putExtra("com.garvario.marocclassic.extra.TO_PATH", path);

		sendBroadcast(intent);
	}
	final void broadcastDownloaded(String uri, String path, boolean autoPlay) {
		Intent intent = new Intent();
		intent.setAction("com.garvario.marocclassic.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.garvario.marocclassic.extra.FROM_URI", uri);
		intent.putExtra("com.garvario.marocclassic.extra.TO_PATH", path);
		intent.putExtra("com.garvario.marocclassic.extra.AUTOPLAY", autoPlay);

		sendBroadcast(intent);
	}
	final void broadcastDeleted(String uri, String filePath) {
		Intent intent = new Intent();
		intent.setAction("com.garvario.marocclassic.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.garvario.marocclassic.extra.FROM_URI", uri);
		intent.putExtra("com.garvario.marocclassic.extra.TO_PATH", filePath);

		sendBroadcast(intent);
	}





	// Service

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		// From Android 13 (TIRAMISU) the receivers are registered with RECEIVER_NOT_EXPORTED, so
		// broadcasts from other apps do not reach them; older versions use the two-argument call.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			this.registerReceiver(receiver, filter);
	}

	/**
	 * Dispatches on the action. START and SET_ITEM do nothing. A missing FILENAME falls back to
	 * com.garvario.marocclassic_cache.dat for both save and load.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String action = intent.getAction();
		// An action matching none of these branches falls through to the return without doing
		// anything.
		if(action.equals("com.garvario.marocclassic.AudioCache.action.START"))
		{
		}
		else
		if(action.equals("com.garvario.marocclassic.AudioCache.action.SAVE_CACHE"))
		{
			String fileName = intent.getStringExtra("com.garvario.marocclassic.extra.FILENAME");
			if(fileName == null || fileName.length() == 0)
				fileName = "com.garvario.marocclassic_cache.dat";

			saveCache(fileName);
		}
		else
		if(action.equals("com.garvario.marocclassic.AudioCache.action.LOAD_CACHE"))
		{
			String fileName = intent.getStringExtra("com.garvario.marocclassic.extra.FILENAME");
			if(fileName == null || fileName.length() == 0)
				fileName = "com.garvario.marocclassic_cache.dat";

			loadCache(fileName);
		}
		else
		if(action.equals("com.garvario.marocclassic.AudioCache.action.SET_ITEM"))
		{
		}
		else
		if(action.equals("com.garvario.marocclassic.AudioCache.action.DOWNLOAD"))
		{
			String uri = intent.getStringExtra("com.garvario.marocclassic.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.garvario.marocclassic.extra.OVERWRITE", false);
			boolean autoPlay = intent.getBooleanExtra("com.garvario.marocclassic.extra.AUTOPLAY", false);
			this.download(uri, overwrite, autoPlay);
		}
		else
		if(action.equals("com.garvario.marocclassic.AudioCache.action.DELETE"))
		{
			String uri = intent.getStringExtra("com.garvario.marocclassic.extra.FROM_URI");
			this.deleteItem(uri);
		}


        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // just to redeliver commands.
        return   START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Each bind returns a new ServiceBinder wrapping this service.
		return new ServiceBinder(this);
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// Returning true asks the system to call onRebind when clients bind again after all of
		// them have unbound.
		return true;
	}

	@Override
	public void onCreate()
	{
		// A map already in the field is kept unless it is null or the shared EMPTY placeholder.
		if(cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}

		// Events from this map go to a CacheEventHandler; a later successful load replaces the
		// map, and the loader receiver installs a CacheLoadHandler on the new one.
		cache.setListener(new CacheEventHandler(this));

		// Each receiver is created and registered only while its field is null, so a repeated
		// onCreate does not register it twice; onDestroy unregisters the receivers and clears the
		// fields.
		if(downloaderReceiver == null) {
			// register receiver for FileDownloader broadcasts
			IntentFilter filter =
					new IntentFilter("com.garvario.marocclassic.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.garvario.marocclassic.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.garvario.marocclassic.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.garvario.marocclassic.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver =
					new AudioCacheService$FileDownloaderReceiver(this);

			if(downloaderReceiver != null) {
				registerAppReceiver(downloaderReceiver, filter);
			}
		}

		if(saverReceiver == null) {
			IntentFilter filter =
					new IntentFilter("com.garvario.marocclassic.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.garvario.marocclassic.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.garvario.marocclassic.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			saverReceiver =
					new AudioCacheService$AudioCacheSaverReceiver(this);

			if(saverReceiver != null) 
			{
				registerAppReceiver(saverReceiver, filter);
				// Save tracking starts clear whenever the saver receiver is newly registered; load
				// tracking does the same below.
				saving = false;
				savingFile = "";
			}
		}


		if(loaderReceiver == null) {
			IntentFilter filter =
					new IntentFilter("com.garvario.marocclassic.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.garvario.marocclassic.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.garvario.marocclassic.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			loaderReceiver =
					new AudioCacheService$AudioCacheLoaderReceiver(this);

			if(loaderReceiver != null){
				registerAppReceiver(loaderReceiver, filter);
				loading = false;
				loadingFile = "";
			}
		}

	}

	@Override
	public void onDestroy()
	{
		// Receivers are unregistered first, so results from workers that finish after this point
		// are not handled.
		if(downloaderReceiver != null) {
			this.unregisterReceiver(downloaderReceiver);
			downloaderReceiver =
					null;
		}

		if(saverReceiver != null) {
			this.unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFile = "";
		}

		if(loaderReceiver != null){
			this.unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFile = "";
		}

		// The loaded file is saved while cache is still set, and savingFile was just cleared, so
		// the name check in saveCache cannot skip it. An empty loadedFile means nothing is saved.
		saveCache(loadedFile);

		if(cache != null){
			cache.setListener(null);
		}
		// From here on, every CacheStore method returns its empty default.
		cache = null;
	}

}
