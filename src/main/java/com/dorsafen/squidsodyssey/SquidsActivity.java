/*
 * Hosts the game's Cocos2d-x activity and makes sure its content is on the device before the game
 * starts. The content comes either as a Play expansion (OBB) file, fetched by the downloader
 * library, or as three encrypted zip archives fetched over HTTP. On the OBB path, onCreate starts
 * the downloader service and shows a progress layout that onDownloadStateChanged and
 * onDownloadProgress keep up to date; a completed download leads to validateXAPKZipFiles and then
 * LaunchGame. On the archive path, initAssets picks a storage folder and checks Wi-Fi. A
 * SquidsResourcesManager thread then downloads, decrypts in place and unzips each archive in turn,
 * saving the install stage after each one, and talks to the UI only by posting codes to
 * mResourcesDownloadHandler. Most state is static and shared by the worker thread, the UI thread
 * and native code, and every handler access is guarded by the Cocos2dxRenderer.mState lock.
 */
package com.dorsafen.squidsodyssey;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.lNdWGWxOBoWLVfKhixlwxh.Qkc;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.fmod.AudioDevice;

import unnamed.HBINnEQmOcNHRJnHMBiWId;

/**
 * Besides the Cocos2dx lifecycle, the activity implements the downloader client callbacks (service
 * connection, state changes, progress) so that the expansion-file service can report to it once
 * the stub is connected in onResume.
 */
public class SquidsActivity extends Cocos2dxActivity 
									implements IDownloaderClient
{
	
	/**
	 * Install stages of the HTTP archive path, in download order. SquidsResourcesManager.run
	 * advances one stage per archive, and both downloadAssets and initAssets treat any value below
	 * ALL_INSTALLED as work still to do.
	 */
	static final private int NOT_INSTALLED=0;
	static final private int SOUNDS_INSTALLED=1;
	static final private int MAPS_INSTALLED=2;
	static final private int ALL_INSTALLED=3;
	
	/**
	 * Stage values recorded by the expansion-file path. Being above ALL_INSTALLED, they make
	 * downloadAssets take its launch branch instead of starting the archive worker.
	 */
	static final private int OBB_APP_INSTALLED=5;
	static final private int OBB_SOUND_INSTALLED=6;
	
	/**
	 * Ids handed to showDialog by the billing code and turned into dialogs by onCreateDialog.
	 */
	static final private int DIALOG_CANNOT_CONNECT_ID = 1;
    static final private int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    static final private String LOG_TEXT_KEY = "SQUIDS_LOG_TEXT";
    static final private String DB_INITIALIZED = "db_initialized";
 
	private String mSku;
	private String mItemName;
	private boolean							mInReinitBuyedItems = false;
	/**
	 * FIFO queue of billing results, filled by the purchase observer's callbacks and emptied in
	 * protectedPreRendering. Every access locks the vector itself.
	 */
	public static Vector<InAppMessage>		myInAppMessageChangedVector;
	protected static AudioDevice			mFMODAudioDevice = new AudioDevice();
	/**
	 * File names, relative to internalStorage, that commitSettings and the restore callback write:
	 * the install stage as decimal text, the chosen assets folder, and a "1" once managed items
	 * are restored.
	 */
	private  static String					myInstallSettings = "myInstallSettings";
	private  static String					myPathSettings = "myPathSettings";
	private  static String					myManagedBuySettings = "myManagedBuySettings";
	/**
	 * When true, LaunchGame calls reinitBuyedItems before building the GL view.
	 * onRestoreTransactionsResponse clears it only after it has written the managed-buy file.
	 */
	private  static boolean 				mNeedRetreivedManagedItems = false;
	private  static ConnectionChangeReceiver	myConnectivityReceiver = null;
	private  static boolean					AMAActivated = false;
	private  static String					AMAUrl = "";
	private  static boolean					socialTabActivated = false;
	/**
	 * Proxy to the downloader service, built in onServiceConnected from the Messenger that the
	 * service hands back.
	 */
	private  static IDownloaderService 		mRemoteService;
	/**
	 * Current install stage. It is shared with the worker thread, which advances it and persists
	 * it through commitSettings after each archive, so that a later run resumes at the right case
	 * of the run switch.
	 */
	private  static int						myInstallState = NOT_INSTALLED;
	/**
	 * Folder that receives archives and unpacked assets. An empty string means none has been
	 * chosen yet; initAssets and validateXAPKZipFiles test for exactly that.
	 */
	private  static String					assetsPath = "";
	private  static Handler					mPurchaseHandler = null;
	private  static BillingService 			mBillingService = null;
	/**
	 * Expected archive sizes in bytes, set in readDownloadUrls. downloadAssets(type, name) falls
	 * back to them when the server reports no content length, so they also drive the progress
	 * percentage.
	 */
	private  static int						DLSize1 = 0;
	private  static int						DLSize2 = 0;
	private  static int						DLSize3 = 0;
	private  static int						DLSize4 = 0;
	/**
	 * Audio state machine. onStart moves NOT_INITIALISED to PAUSED, focus and pause callbacks
	 * switch between PLAYING and the two paused states, and only PAUSED (not PAUSED_LOST_FOCUS) is
	 * resumed by onResume.
	 */
	private  static int						myAudioState = 0;
    static private final int 				AUDIO_NOT_INITIALISED = 0;
    static private final int 				AUDIO_INITIALISED = 1;
    static private final int 				AUDIO_PLAYING = 2;
    static private final int 				AUDIO_PAUSED = 3;
    static private final int 				AUDIO_PAUSED_LOST_FOCUS = 4;
    static private final int 				AUDIO_STOPPED = 5;
    private  static TextView				mTextInfoProgress = null;
	/**
	 * UI-thread handler that receives progress and error codes from the worker. onDestroy clears
	 * it to null under the Cocos2dxRenderer.mState lock, which is why every sender checks it for
	 * null under that same lock.
	 */
	private  static Handler					mResourcesDownloadHandler = null;
	/**
	 * Worker running SquidsResourcesManager. run sets it back to null as its last step, and
	 * onKeyDown reads a non-null value as a download still in progress.
	 */
	private  static Thread 					resourcesThread = null;
	private  static Thread 					copyObbThread 	= null;
	/**
	 * Builder for the no-Wi-Fi dialog, created in initializeDownloadUI; the handler and
	 * onDownloadStateChanged call show on it.
	 */
	private  static AlertDialog.Builder 	noWiFiDialog  = null;
	private  static View					mDashboard = null;
	private  static ProgressBar 			mProgressBar = null;
	private  static Button					mButtonQuit = null;
	private  static Cocos2dxGLSurfaceView	mGLView;
	private  static int						mState;
	private  static PowerManager			myPowerManager =null;
	private  static PowerManager.WakeLock	myNoSleepWakeLock=null;
	/**
	 * Static latch so that a repeated STATE_COMPLETED callback does not record the install and
	 * launch the game a second time.
	 */
	private  static boolean  				preventDoubleLaunchAfterDownload = false;
	/**
	 * Group code of the last downloader state acted on: 0 idle, 1 connecting, 2 downloading, 3
	 * failed, 4 needs cellular permission, 5 paused, 6 roaming or no SD card, 7 completed.
	 * Repeated callbacks in the same group then skip the UI update; -1 means nothing has been
	 * handled yet.
	 */
	private  static int						OBBDownloadStateReentry=-1;
	/**
	 * Downloader client stub, created once in initializeDownloadUI. onResume connects it and
	 * onStop disconnects it, and onKeyDown treats a non-null stub as an expansion download in
	 * progress.
	 */
	private  static IStub mDownloaderClientStub = null;
	
	private String internalStorage = "";
	/**
	 * Read by the worker between buffers and stages so that a cleared flag stops it. It is
	 * volatile so the worker thread sees writes from the UI thread; onCreate sets it to true.
	 */
	private volatile boolean shouldRun = true;
	
	/**
	 * Lets callers poll the back key: onKeyDown sets the flag and onKeyUp clears it.
	 */
	public static boolean GetBackKeyState()
	{
		return myKeyBackPressed;
	}
	
	/**
	 * The receiver object is created once and kept, but it is registered again on every onStart.
	 * UnregisterConnectivityReceiver nulls it, so the next start registers a fresh one.
	 */
	private void RegisterConnectivityReceiver()
	{
		if (myConnectivityReceiver == null)
		{
			myConnectivityReceiver = new ConnectionChangeReceiver();
		}
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(myConnectivityReceiver,intentFilter);
	}
	
	/**
	 * Passes the app's private files folder to native code with a trailing slash, for example
	 * "/data/data/<package>/files/". internalStorage must already be set, which onCreate does just
	 * before calling this.
	 */
	private void SetSavePath()
	{
		nativeSetSavePath(internalStorage+"/");
	}
	
	/**
	 * Safe to call twice: the null check makes a second call after unregistering do nothing.
	 */
	private void UnregisterConnectivityReceiver()
	{
		if (myConnectivityReceiver == null)
		{
			return;
		}
		unregisterReceiver(myConnectivityReceiver);
		myConnectivityReceiver = null;
	}

	/**
	 * Empties assetsPath but keeps the folder itself. The top call passes false, while every child
	 * is removed with removeDir true.
	 */
	private void EraseAlreadyDownloaded()
	{
		File exFolder=new File(assetsPath);
		DeleteRecursive(exFolder,false);
	}
	
	/**
	 * Builds assetsPath/Audio, then its Music and Sound subfolders. The parent is made first so
	 * each mkdirs call has a place to go.
	 */
	private void createAudioDirectories()
	{
		File tmpDir = new File(assetsPath, "Audio");
		File parent=tmpDir.getParentFile();
		if(!parent.exists())
		{
				parent.mkdirs();
		}
		if(!tmpDir.exists())
		{
			tmpDir.mkdirs();
			
		}
		
		tmpDir = new File(assetsPath, "Audio/Music");
		if(!tmpDir.exists())
		{
			tmpDir.mkdirs();
			
		}
		tmpDir = new File(assetsPath, "Audio/Sound");
		if(!tmpDir.exists())
		{
			tmpDir.mkdirs();
		}
	}
	
	/**
	 * Warning dialog that cannot be dismissed by back or outside taps. OK simply closes it, and
	 * the negative button opens the help URL after the language and region placeholders are filled
	 * in.
	 */
	private Dialog createDialog(int titleId, int messageId) 
	{
		String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
		final Uri helpUri = Uri.parse(helpUrl);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId)
        .setIcon(android.R.drawable.stat_sys_warning)
        .setMessage(messageId)
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok, null)
        .setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) 
        	{
        		Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
        		startActivity(intent);
        	}
        });
		return builder.create();
	}
	
	/**
	 * Fills the %lang% and %region% placeholders from the default locale in lower case. With a
	 * fr_CA locale, ".../%lang%/%region%" becomes ".../fr/ca". A string with neither placeholder
	 * is returned unchanged.
	 */
	private String replaceLanguageAndRegion(String str)
	{
		if (str.contains("%lang%") || str.contains("%region%"))
		{
			Locale locale = Locale.getDefault();
			str = str.replace("%lang%", locale.getLanguage().toLowerCase());
			str = str.replace("%region%", locale.getCountry().toLowerCase());
		}
		return str;
	}
	
	/**
	 * Scales by 1024 at most twice using integer division, so the result is truncated. For
	 * example, 5,000,000 → 4882 → 4, giving "4MB"; 2048 gives "2KB"; and 1023 stays "1023" with no
	 * suffix.
	 */
	public static String formatSize(long size)
	{
		String suffix = null;
		if (size >= 1024)
		{
			suffix = "KB";
			size /= 1024;
			if (size >= 1024)
			{
				suffix = "MB";
				size /= 1024;
			}
		}
		StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
		if (suffix != null)
		{
			resultBuffer.append(suffix);
		}
		return resultBuffer.toString();
	}
	
	private void logProductActivity(String product, String activity)
	{
	}
	
	// Messages handled by mResourcesDownloadHandler
    final static private int HANDLER_DL_UPDATE_PROGRESS   =0;
    /**
     * Message codes sent to mResourcesDownloadHandler. For the progress codes, obj carries the
     * percentage as a String; for HANDLER_DL_ERROR, obj is an optional detail string or null.
     */
    final static private int HANDLER_DL_FINISHED		  =1;
    final static private int HANDLER_DL_ERROR			  =2;
    final static private int HANDLER_COPY_UPDATE		  =3;
    final static private int HANDLER_COPY_FINISHED		  =4;
    final static private int HANDLER_COPY_ERROR			  =5;
    final static private int HANDLER_LAUNCH			  	  =6;
    final static private int HANDLER_STORAGE_PATH_ERROR	  =7;
    final static private int HANDLER_WIFI_ERROR			  =8;
    final static private int HANDLER_INSTALL_STATE_ERROR  =9;
    
    /**
     * Folder under external storage where Play puts expansion files.
     */
    final static private String EXP_PATH ="/Android/obb/";
    /**
     * Describes one main expansion file: version 5, 46,594,102 bytes.
     */
    static final private XAPKFile[] xAPKS = 
    {
    	new XAPKFile(
			true, // true signifies a main file
			5, // the version of the APK that the file was uploaded
			// against
			46594102L // the length of the file in bytes
		)};
    
	/**
	 * Outcome of the last purchase flow; startInAppBilling resets it to RESULT_ERROR and clears
	 * FinalStateChanged.
	 */
	private Consts.ResponseCode FinalState;
	boolean FinalStateChanged;
	
    /**
     * Links a store SKU to the item name the native side uses (nameId), and records whether the
     * item is managed.
     */
    private static class CatalogEntry
    {
	    public String sku;
	    public String nameId;
	    public Managed managed;

	    public CatalogEntry(String sku, String nameId, Managed managed)
	    {
		    this.sku = sku;
		    this.nameId = nameId;
		    this.managed = managed;
	    }
    }
    
    
    private static enum Managed {MANAGED, UNMANAGED};
    
    /**
     * Lookup table searched by both getIndexFromSku and updateItemWithCatalog. The trailing null
     * is the sentinel that ends their loops, so it must stay last; a new entry goes before it.
     */
    private static final CatalogEntry[] CATALOG = new CatalogEntry[]
    {
	    new CatalogEntry("bundle.help.pack", "helper_pack_1", Managed.UNMANAGED),
	    new CatalogEntry("chariot.help.pack", "helper_pack_2", Managed.UNMANAGED),
	    new CatalogEntry("turtle.help.pack", "helper_pack_3", Managed.UNMANAGED),
	    new CatalogEntry("kickstarter.pack", "kickstarter", Managed.MANAGED),
	    new CatalogEntry("kraken.eye", "magical_bean", Managed.MANAGED),
	    new CatalogEntry("legendary.treasure", "legendary_treasure_ww", Managed.MANAGED),
	    new CatalogEntry("ultimate.squids.fan", "ultimate_squids_fan", Managed.MANAGED),
	    new CatalogEntry("freemium.chapter2", "chapter2", Managed.MANAGED),
	    new CatalogEntry("freemium.chapter3", "chapter3", Managed.MANAGED),
	    new CatalogEntry("freemium.chapter4", "chapter4", Managed.MANAGED),
	    new CatalogEntry("freemium.chapter5", "chapter5", Managed.MANAGED),
	    new CatalogEntry("freemium.fullgame", "fullgame", Managed.MANAGED),
	    new CatalogEntry("unlock.prommode", "pro_mode2", Managed.MANAGED),
    	null };
    
	/**
	 * Description of one expansion file, with a main/patch flag, the app version it belongs to and
	 * its exact byte length.
	 */
	private static class XAPKFile
	{
		public final boolean mIsMain;
		public final int mFileVersion;
		public final long mFileSize;

		XAPKFile(boolean isMain, int fileVersion, long fileSize)
		{
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}
	
	/**
	 * Asks only for storage permissions that are not yet granted and need no rationale, and does
	 * not wait for the answer. It returns true whenever no exception was thrown, whatever the user
	 * later decides.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	protected boolean CheckPermission()
	{
		try
		{
			String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
			Vector<String> permissionsToRequest = new Vector<String>();
			for (String permission : permissions)
			{
				// Only ask for missing permissions that need no rationale
				if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
						&& !ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
				{
					permissionsToRequest.addElement(permission);
				}
			}
			if (!permissionsToRequest.isEmpty())
			{
				// toArray(permissions) writes into the existing array when it is large enough; the
				// final 0 is the request code.
				ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(permissions), 0);
			}
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
    /**
     * Swaps the download screen for the game view. It drops the references to the download
     * widgets, pauses and drops any earlier GL view, restores managed purchases if needed, then
     * builds a new Cocos2dxGLSurfaceView and makes it the content. The wake lock is released
     * because the long download is over.
     */
    public void LaunchGame()
    {
    	
        mDashboard=null;
        mProgressBar=null;
        mTextInfoProgress=null;
        mButtonQuit=null;
		// Drop the previous GL view before creating a new one
		if(mViewAlreadyInit)
		{
			if(mGLView!=null)
				mGLView.onPause();
			mGLView=null;
		}
		
		// This must run before the view exists so that restored purchases are queued for the first
		// frames.
		if (mNeedRetreivedManagedItems)
		{
			reinitBuyedItems();
		}
		mViewAlreadyInit=true;

    	mGLView = new Cocos2dxGLSurfaceView(context);

		ReleasePowerManager();
		setView(mGLView);

    	// Posted so it runs after the view has been laid out; reading the size right away would
    	// give 0 × 0.
    	mGLView.post(new Runnable() {
			
			@Override
			public void run() {

				screenHeight = mGLView.getHeight();
				screenWidth = mGLView.getWidth();
			}
		});
    	
        // Tells the game about the current network type as soon as it starts, since the receiver
        // only reports later changes.
        NotifyConnectionChange(ConnectionChangeReceiver.getCurrentConnection(this));
    }
    
	/**
	 * acquire and release are guarded by isHeld, so a repeated call is a no-op. The lock is a
	 * SCREEN_BRIGHT wake lock created in onCreate; before that the null check makes both calls do
	 * nothing.
	 */
	public void LockPowerManager()
	{
		if (myNoSleepWakeLock != null && !myNoSleepWakeLock.isHeld())
		{
			try
			{
				myNoSleepWakeLock.acquire();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void ReleasePowerManager()
	{
		if (myNoSleepWakeLock != null && myNoSleepWakeLock.isHeld())
		{
			try
			{
				myNoSleepWakeLock.release();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Saves the install stage as decimal text (for example "1" after the sounds) and assetsPath
	 * into two files in internalStorage, so that a restart resumes where it stopped. If the first
	 * write fails, the path file is not written either.
	 */
	public void commitSettings()
	{
        Log.e("Squids","commitSettings()");

		FileOutputStream fos=null;
		try
		{
			File settingsFile = new File(internalStorage,myInstallSettings);
	    	fos=new FileOutputStream(settingsFile);
	    	fos.write(String.valueOf(myInstallState).getBytes());
	    	fos.close();
	    	
	    	File pathFile = new File(internalStorage,myPathSettings);
	    	fos=new FileOutputStream(pathFile);
	    	fos.write(assetsPath.getBytes());
	    	fos.close();
		}
    	catch (Exception ex)
    	{
    		closeStream(fos);
    		ex.printStackTrace();
    	}
	}
	
	/**
	 * Picks where the archives go. The preferred place is <external>/Android/data/<package>/files,
	 * when external storage is mounted and has more than 65,000,000 bytes free. Otherwise it uses
	 * the internal files folder if that has more than 65,000,000 bytes free; else it returns ""
	 * and posts HANDLER_STORAGE_PATH_ERROR.
	 */
	private String getStoragePath()
	{
    	boolean lexternalMounted=false;
		String externalFilePath="";
		boolean usedAppHidden=false;

    	try
    	{
	    	if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
	    	{
	    		Log.d("SquidsActivity", "external storage mounted. ");
	    		lexternalMounted=true;
	    	}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    	if(lexternalMounted)
    	{
			try
			{
				externalFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
				StatFs stat = new StatFs(externalFilePath);
				// The cast to long before the multiply keeps free-space counts above 2 GB from
				// overflowing int.
				long availableSize=(long)stat.getAvailableBlocks()*stat.getBlockSize();
				long requiredSize=65*1000*1000;
				if (availableSize>requiredSize)
				{
					Log.d("Storage", "AvailableSize " + 65 + " MiB. Copy on external storage");
			    	String packageName = context.getPackageName();
			    	File externalPrivateAppLocation = new File(externalFilePath
			                + "/Android/data/" + packageName + "/files");
			        externalPrivateAppLocation.mkdirs();
			        externalFilePath += "/Android/data/" + packageName + "/files";
			        usedAppHidden=true;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
    	}
		boolean internalHasSpace=false;
		// Runs when external storage was unmounted, short on space or threw. It replaces
		// externalFilePath with the internal folder.
		if(!usedAppHidden)
		{
			try
			{
		        externalFilePath=getFilesDir().getAbsolutePath();
	
		        StatFs stat = new StatFs(externalFilePath);
				long availableSize=(long)stat.getAvailableBlocks()*stat.getBlockSize();
				long requiredSize=65*1000*1000;
				if (availableSize>requiredSize)
				{
					Log.d("Storage", "AvailableSize > " + 65 + " MiB. Copy on internal storage");
					internalHasSpace=true;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// No storage with enough free space
		if(!usedAppHidden)
		{
			if(!internalHasSpace)
				externalFilePath="";
		}
			
		// An empty path reaches the UI as a storage error and initAssets skips the download. The
		// handler must already exist, which is why initAssets calls createHandler first.
		if(externalFilePath.equals(""))
		{
			synchronized (Cocos2dxRenderer.mState)
			{
				if (mResourcesDownloadHandler != null)
				{
					Message msg = new Message();
					msg.what = HANDLER_STORAGE_PATH_ERROR;
					mResourcesDownloadHandler.sendMessage(msg);
				}
			}
		}	
		
		return externalFilePath;
	}
	
	/**
	 * Worker body run on resourcesThread. For each archive still missing it downloads, decrypts
	 * and unzips, then records progress. It reports only through messages to
	 * mResourcesDownloadHandler, and the download and unzip flags carry each stage's success back
	 * to run.
	 */
	public class SquidsResourcesManager implements Runnable
	{	
		private URL url;
		private File destinationFile;
		private File archive;
		private String outputDir;
		boolean download=false;
		boolean unzip=false;
		
		/**
		 * Maps an asset type to its archive file name under assetsPath; any other type gives "".
		 */
		private String getZipName(Consts.ASSETS_TYPE assetType)
		{
			String	zipName="";
			
			switch (assetType)
			{
				case SOUNDS:
					zipName = "Audio.zip";
					break;
					
				case MAPS:
					zipName = "Maps.zip";
					break;
					
				case SPRITES:
					zipName = "spritesheets.zip";
					break;
				default:
					break;
			}
			return zipName;
		}
		
		
		/**
		 * Streams the archive for assetType to assetsPath/zipPath in chunks of up to 1 MiB. After
		 * each chunk it posts a progress percentage, and on a full transfer it posts
		 * HANDLER_DL_FINISHED and sets download. A cleared shouldRun stops after the current chunk
		 * without setting download.
		 */
		private void downloadAssets(Consts.ASSETS_TYPE assetType,String zipPath)
		{
			String	fileUrl=""; 
			int 	fileSize=0; 
			
			switch (assetType)
			{
				case SOUNDS:
					fileUrl = Consts.ASSETS_SOUNDS_URL;
					fileSize = DLSize1;
					break;
					
				case MAPS:
					fileUrl = Consts.ASSETS_MAPS_URL;
					fileSize = DLSize2;
					break;
					
				case SPRITES:
					fileUrl = Consts.ASSETS_SPRITES_URL;
					fileSize = DLSize3;
					break;
				default:
					break;
			}
			
			InputStream in = null;
			FileOutputStream fos = null;
			try
			{
				url = new URL(fileUrl);
				URLConnection connection = url.openConnection();
				connection.setReadTimeout(60000);
				connection.setConnectTimeout(60000);
				connection.connect();

				// The server's length wins when it gives one; otherwise the DLSize fallback is
				// used. If both are 0 or less, the method gives up before opening the stream,
				// because the percentage would divide by zero.
				int lengthOfFile = connection.getContentLength();
				if(lengthOfFile>0) fileSize = lengthOfFile;
				
				if(fileSize<=0)
				{
					Message msg = new Message();
					msg.what = HANDLER_DL_ERROR;
					msg.obj = "Filesize returns 0";
					synchronized (Cocos2dxRenderer.mState)
					{
						if (mResourcesDownloadHandler != null)
						{
							mResourcesDownloadHandler.sendMessage(msg);
						}
					}
					return;
				}

				// Bytes received so far, used for the 0-100% progress bar
				int total = 0;

				in = connection.getInputStream();
				
				destinationFile = new File(assetsPath, zipPath);
				// Create the parent directory if it doesn't exist
				File parent=destinationFile.getParentFile();
				if(!parent.exists())
				{
					parent.mkdirs();
				}
				destinationFile.createNewFile();
				fos = new FileOutputStream(destinationFile);
				byte[] buffer=new byte[1024*1024];
				int read;
				while ((read = in.read(buffer, 0, buffer.length)) > 0)
				{
						Message msg=new Message();
						msg.what = HANDLER_DL_UPDATE_PROGRESS;
						total += read;
						// This reduces to total × 100 / fileSize. For example, 23,936,500 of
						// 47,873,000 bytes gives "50.0", which the handler truncates to 50.
						double d=(double)(total/10000f*100)/(fileSize/10000f);
						msg.obj=""+d;
						
						synchronized (Cocos2dxRenderer.mState)
						{
							if (mResourcesDownloadHandler != null)
							{
								mResourcesDownloadHandler.sendMessage(msg);
							}
						}
						fos.write(buffer, 0, read);
						// Checked after the write, so a stop keeps the last chunk on disk; only a
						// complete loop reports FINISHED.
						if(!shouldRun)
							break;
				}
				
				if(shouldRun)
				{
					Message msg = new Message();
					msg.what = HANDLER_DL_FINISHED;
					synchronized (Cocos2dxRenderer.mState)
					{
						if (mResourcesDownloadHandler != null)
						{
							mResourcesDownloadHandler.sendMessage(msg);
						}
					}
					download=true;
				}

				fos.close();
				in.close();
			}
			catch(Exception ex)
			{
				closeStream(fos);
				closeStream(in);
				if(mResourcesDownloadHandler != null)
				{
					Message msg = new Message();
					msg.what = HANDLER_DL_ERROR;
					msg.obj = ex.getMessage();
					
					synchronized (Cocos2dxRenderer.mState)
					{
						if (mResourcesDownloadHandler != null)
						{
							mResourcesDownloadHandler.sendMessage(msg);
						}
					}			
					ex.printStackTrace();
				}
			}
		}

		/**
		 * Extracts every entry of assetsPath/inputArchive into assetsPath, recreating folders,
		 * then posts HANDLER_COPY_FINISHED and sets unzip. The archive is deleted afterwards,
		 * including when shouldRun was already false; any exception skips the delete and posts
		 * HANDLER_COPY_ERROR.
		 */
		private void unzipAssets(String inputArchive)
		{
			ZipFile zipFile = null;
			InputStream in = null;
			FileOutputStream fos = null;
			try
			{
				archive = new File(assetsPath, inputArchive);
		
				outputDir = assetsPath;
		
				if(shouldRun)
				{
					// Extract every entry under outputDir; a file that isn't a zip throws here
					zipFile = new ZipFile(archive);
					Enumeration<? extends ZipEntry> entries = zipFile.entries();
					byte[] buffer = new byte[64*1024];
					while (entries.hasMoreElements())
					{
						ZipEntry entry = entries.nextElement();
						File outFile = new File(outputDir, entry.getName());
						if (entry.isDirectory())
						{
							outFile.mkdirs();
							continue;
						}
						outFile.getParentFile().mkdirs();
						in = zipFile.getInputStream(entry);
						fos = new FileOutputStream(outFile);
						int read;
						while ((read = in.read(buffer)) > 0)
						{
							fos.write(buffer, 0, read);
						}
						fos.close();
						in.close();
					}
					zipFile.close();
			
					Message msg = new Message();
					msg.what = HANDLER_COPY_FINISHED;
					synchronized (Cocos2dxRenderer.mState)
					{
						if (mResourcesDownloadHandler != null)
						{
							mResourcesDownloadHandler.sendMessage(msg);
						}
					}
					unzip=true;
				}
	
				// delete zip file
				archive.delete();
			}
			catch(Exception ex)
			{
				closeStream(fos);
				closeStream(in);
				closeStream(zipFile);
				synchronized (Cocos2dxRenderer.mState)
				{
					if (mResourcesDownloadHandler != null)
					{
						ex.printStackTrace();
						
						Message msg = new Message();
						msg.what = HANDLER_COPY_ERROR;
						mResourcesDownloadHandler.sendMessage(msg);
					}
				}
			}
		}
		
		/**
		 * Runs the install stages from the saved myInstallState onward. Each case deliberately has
		 * no break on success and falls into the next case, so a run that starts at
		 * SOUNDS_INSTALLED fetches only maps and sprites. Every finished stage is saved before the
		 * next one begins, and ALL_INSTALLED asks the UI thread to launch.
		 */
		@Override
		public void run()
		{
			String				archiveName;
			Consts.ASSETS_TYPE	assetType;
			download=false;
			unzip=false;
			Log.e("NONO", "myInstallState "+myInstallState);
			switch(myInstallState)
			{
			
				case NOT_INSTALLED:
					assetType=Consts.ASSETS_TYPE.SOUNDS;
					archiveName=getZipName(assetType);
					downloadAssets(assetType, archiveName);
					if(!shouldRun)
						break;
					// Decrypt and unzip run even if the download failed. The flags checked below
					// decide what gets reported, and because of the handler's alreadyInDLError
					// latch only the first error reaches the screen.
					decrypter(archiveName);
					unzipAssets(archiveName);
					if(!shouldRun)
						break;
					if(!download)
					{
						Message msg = new Message();
						msg.what = HANDLER_DL_ERROR;
						msg.obj = null;
						
						synchronized (Cocos2dxRenderer.mState)
						{
							if (mResourcesDownloadHandler != null)
							{
								mResourcesDownloadHandler.sendMessage(msg);
							}
						}
						break;
					}
					if(!unzip)
					{
						Message msg = new Message();
						msg.what = HANDLER_COPY_ERROR;
			
						synchronized (Cocos2dxRenderer.mState)
						{
							if (mResourcesDownloadHandler != null)
							{
								mResourcesDownloadHandler.sendMessage(msg);
							}
						}
						break;
					}
					download=false;
					unzip=false;
					// The stage is advanced and saved before the next download starts, so a crash
					// during the maps download resumes at maps and not at sounds.
					myInstallState=SOUNDS_INSTALLED;
					commitSettings();
					
				case SOUNDS_INSTALLED:
					assetType=Consts.ASSETS_TYPE.MAPS;
					archiveName=getZipName(assetType);
					downloadAssets(assetType, archiveName);
					if(!shouldRun)
						break;
					decrypter(archiveName);
					unzipAssets(archiveName);
					if(!shouldRun)
						break;
					if(!download)
					{
						Message msg = new Message();
						msg.what = HANDLER_DL_ERROR;
						msg.obj = null;
						
						synchronized (Cocos2dxRenderer.mState)
						{
							if (mResourcesDownloadHandler != null)
							{
								mResourcesDownloadHandler.sendMessage(msg);
							}
						}
						break;
					}
					if(!unzip)
					{
						Message msg = new Message();
						msg.what = HANDLER_COPY_ERROR;
			
						synchronized (Cocos2dxRenderer.mState)
						{
							if (mResourcesDownloadHandler != null)
							{
								mResourcesDownloadHandler.sendMessage(msg);
							}
						}
						break;
					}
					download=false;
					unzip=false;
					myInstallState=MAPS_INSTALLED;
					commitSettings();
					
				case MAPS_INSTALLED:
					assetType=Consts.ASSETS_TYPE.SPRITES;
					archiveName=getZipName(assetType);
					downloadAssets(assetType, archiveName);
					if(!shouldRun)
						break;
					decrypter(archiveName);
					unzipAssets(archiveName);
					if(!shouldRun)
						break;
					if(!download)
					{
						Message msg = new Message();
						msg.what = HANDLER_DL_ERROR;
						msg.obj = null;
						
						synchronized (Cocos2dxRenderer.mState)
						{
							if (mResourcesDownloadHandler != null)
							{
								mResourcesDownloadHandler.sendMessage(msg);
							}
						}
						break;
					}
					if(!unzip)
					{
						Message msg = new Message();
						msg.what = HANDLER_COPY_ERROR;
			
						synchronized (Cocos2dxRenderer.mState)
						{
							if (mResourcesDownloadHandler != null)
							{
								mResourcesDownloadHandler.sendMessage(msg);
							}
						}
						break;
					}
					download=false;
					unzip=false;

					myInstallState=ALL_INSTALLED;
					commitSettings();
					
				// Reached both by fall-through after the last archive and directly when the saved
				// stage is already complete. HANDLER_LAUNCH sets the media path and calls
				// LaunchGame on the UI thread.
				case ALL_INSTALLED:
					Message msg = new Message();
					msg.what = HANDLER_LAUNCH;
					synchronized (Cocos2dxRenderer.mState)
					{
						if (mResourcesDownloadHandler != null)
						{
							mResourcesDownloadHandler.sendMessage(msg);
						}
					}
					break;
				default:
					// Unknown install state
					msg = new Message();
					msg.what = HANDLER_INSTALL_STATE_ERROR;
					synchronized (Cocos2dxRenderer.mState)
					{
						if (mResourcesDownloadHandler != null)
						{
							mResourcesDownloadHandler.sendMessage(msg);
						}
					}
					break;
			}
			// Marks the worker as gone, so downloadAssets may start a new one and onKeyDown stops
			// treating a back press as cancelling a download.
			resourcesThread=null;
		}
		
	}


	/**
	 * True only when the Wi-Fi network is connected; mobile data does not count.
	 */
	public boolean checkWifi()
	{
		return ((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
	}
	
	/**
	 * Archive downloads go ahead only over Wi-Fi. Without it, HANDLER_WIFI_ERROR is handled at
	 * once on the calling thread through handleMessage rather than queued, which shows
	 * noWiFiDialog. That dialog must therefore already have been built by initializeDownloadUI.
	 */
	public void checkConnection()
	{

		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		boolean connected = (networkInfo != null) && networkInfo.isConnected();
		
		if (!connected)
		{
			synchronized (Cocos2dxRenderer.mState)
			{
				if (mResourcesDownloadHandler != null)
				{
					Message msg = new Message();
					msg.what = HANDLER_WIFI_ERROR;
					mResourcesDownloadHandler.handleMessage(msg);
				}
			}
		}
		else
		{
			downloadAssets();
		}
	}
	
	/**
	 * Starts a worker only if no live one exists, so repeated calls do not run two downloads at
	 * once. Once the stage is ALL_INSTALLED or higher it skips the worker and launches directly.
	 */
	public void downloadAssets()
	{
		if(myInstallState<ALL_INSTALLED)
		{
			if(resourcesThread!= null)
			{
				if(!resourcesThread.isAlive())
				{
					resourcesThread = new Thread(new SquidsResourcesManager());
					resourcesThread.start();
				}
			}
			else
			{
				resourcesThread = new Thread(new SquidsResourcesManager());
				resourcesThread.start();
			}
		}
		else
		{
			nativeSetMediaPath(assetsPath+"/");
			LaunchGame();
		}

	}

	/**
	 * Depth-first delete. The children are always removed, while the starting entry is removed
	 * only when removeDir is true.
	 */
	void DeleteRecursive(File fileOrDirectory,boolean removeDir)
	{
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            DeleteRecursive(child,true);

	    if(removeDir) fileOrDirectory.delete();
	}

	/**
	 * Entry point for the archive path. The handler is created first because getStoragePath may
	 * post a storage error to it. A saved assetsPath is reused, and the wake lock keeps the screen
	 * on for the download.
	 */
	public void initAssets()
	{
		createHandler();

		if(assetsPath.equals(""))
		{
			assetsPath = getStoragePath();
		}

		if(!assetsPath.equals(""))
		{
			LockPowerManager();
			if(myInstallState<ALL_INSTALLED)
			{
		        checkConnection();
			}
			else
			{
				downloadAssets();
			}
			
		}
	}
	
	public void reinitBuyedItems()
	{
	}
	
	/**
	 * Builds the UI-thread handler that turns worker codes into text on mTextInfoProgress, the
	 * progress bar and the Quit button. Each call replaces the previous handler.
	 */
	public void createHandler()
	{
		mResourcesDownloadHandler = new Handler()
		{
	        @Override
	        public void handleMessage(Message msg)
	        {
	        	// Once any error has been shown, every later message is dropped, including
	        	// HANDLER_LAUNCH, so the first error stays on screen.
	        	if(alreadyInDLError)
	        		return;
	        	
	        	int d;
	        	String text;
        		// Shows whether we are downloading, decrypting or unzipping
        		// in mTextInfoProgress.
	        	switch(msg.what)
	        	{
	        		case HANDLER_DL_UPDATE_PROGRESS:
	        			try
	        			{
		        			d = (int)Double.parseDouble((String)msg.obj);
		        			// The stage counter is one-based. With myInstallState at
		        			// SOUNDS_INSTALLED (1) and 42.7 received, the text reads
		        			// "<download_update> 2/3 42%".
		        			text = Consts.download_update + " " + (myInstallState + 1) + "/3 " +  d + "%";
		        			mTextInfoProgress.setText(text);
		        			mProgressBar.setProgress(d);
	        			}
	        			catch (Exception e)
	        			{
	        				// Ignore malformed progress values
	        			}
	        			break;
	        		case HANDLER_DL_FINISHED:
	        			text = Consts.download_complete +" ("+(myInstallState + 1)+"/3)";
	        			mTextInfoProgress.setText(text);
	        			break;
	        		case HANDLER_DL_ERROR:
	        			if(!alreadyInDLError)
	        			{
	        				
		        			alreadyInDLError=true;
		        			
			        		if(msg.obj!=null)
			        		{
			        			String s=msg.obj.toString();
								text = Consts.download_error +" ("+(myInstallState + 1)+"/3) \n " + s;
								mTextInfoProgress.setText(text);
			        		}
			        		else
			        		{
			        			text = Consts.download_error +" ("+(myInstallState + 1)+"/3)";
			        			mTextInfoProgress.setText(text);
			        		}
		        			
		        			mButtonQuit.setEnabled(true);
		        			mButtonQuit.setVisibility(View.VISIBLE);
	        			}
	        			break;
	        		case HANDLER_COPY_UPDATE:
	        			try
	        			{
		        			d = (int)Double.parseDouble((String)msg.obj);
		        			// A negative percentage shows the decrypt step without a number.
		        			if(d>=0)
		        				text = Consts.copy_update + " " + (myInstallState + 1) + "/3..." +  d + "%";
		        			else
		        				text = Consts.copy_update + " " + (myInstallState + 1) + "/3...";
		        			mTextInfoProgress.setText(text);
	        			}
	        			catch (Exception e)
	        			{
	        				// Ignore malformed progress values
	        			}
	        			break;
	        		case HANDLER_COPY_FINISHED:
	        			text = Consts.copy_complete +" ("+(myInstallState + 1)+"/3)";
	        			mTextInfoProgress.setText(text);
	        			break;
	        		case HANDLER_COPY_ERROR:
	        			if(!alreadyInDLError)
	        			{
	        				alreadyInDLError=true;
		        			text = Consts.copy_error +" ("+(myInstallState + 1)+"/3)";
		        			mTextInfoProgress.setText(text);
		        			mButtonQuit.setEnabled(true);
		        			mButtonQuit.setVisibility(View.VISIBLE);
	        			}
	        			break;
	        		// Runs on the UI thread, because LaunchGame replaces the content view.
	        		case HANDLER_LAUNCH:
	        			nativeSetMediaPath(assetsPath+"/");
	        			LaunchGame();
	        			break;
	        			
	        		// Not latched like the other errors: it shows each time it is received.
	        		case HANDLER_STORAGE_PATH_ERROR:
	        			text = Consts.storage_path_error;
	        			mTextInfoProgress.setText(text);

	        			mButtonQuit.setEnabled(true);
	        			mButtonQuit.setVisibility(View.VISIBLE);
	        			
	        			break;
	        			
	        		case HANDLER_WIFI_ERROR:
	        			if(!alreadyInDLError)
	        			{
	        				alreadyInDLError=true;
		        			noWiFiDialog.show();
		        			
	        			}
	        			break;
	        		case HANDLER_INSTALL_STATE_ERROR:
	        			if(!alreadyInDLError)
	        			{
	        				alreadyInDLError=true;
	        				text = Consts.install_state_error;
	        				mTextInfoProgress.setText(text);

		        			mButtonQuit.setEnabled(true);
		        			mButtonQuit.setVisibility(View.VISIBLE);
		        			
	        			}
	        			break;
	        		default:
	        			break;
	        	}
	        	super.handleMessage(msg);
	        }
		};
	}
	
    /**
     * Shows the download layout and wires its widgets. The Quit button stays hidden and disabled
     * until an error handler enables it, and the downloader stub is created only on the first
     * call.
     */
    @SuppressWarnings("deprecation")
	public void initializeDownloadUI()
    {
		if (!mAlreadyInit)
		{
			mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this,SquidsDownloaderService.class);
			mAlreadyInit = true;
		}
		
		setContentView(R.layout.squids);
		mDashboard=findViewById(R.id.progressLayout2);
		mButtonQuit=(Button)findViewById(R.id.buttonQuit);
        mButtonQuit.setText(Consts.quit_button);

		// Quits on the touch-down itself and consumes the event, so no click is ever delivered.
		mButtonQuit.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction() & MotionEvent.ACTION_MASK)
				{
				case MotionEvent.ACTION_DOWN: {
			        terminateProcess();
					return true;
					}
				default:
					break;
				}
				return false;
			}
		});
		mButtonQuit.setEnabled(false);
		mButtonQuit.setVisibility(View.INVISIBLE);
		mProgressBar=(ProgressBar)findViewById(R.id.progressBar);
		mProgressBar.setEnabled(true);
		mTextInfoProgress=(TextView)findViewById(R.id.textInfoProgress);
		
		// No wifi dialog
		noWiFiDialog = new AlertDialog.Builder(this);
		noWiFiDialog.setTitle(Consts.no_wifi_download_title);
		noWiFiDialog.setMessage(Consts.no_wifi_download_desc);
		noWiFiDialog.setIcon(android.R.drawable.ic_dialog_alert);
		// Opens the platform's Wi-Fi settings screen by explicit component so the user can connect
		// and come back.
		noWiFiDialog.setPositiveButton(Consts.wifisettings_button, new DialogInterface.OnClickListener()
				{
			        @Override
			        public void onClick(DialogInterface dialog, int which)
			        {
						Intent dialogIntent = new Intent(Intent.ACTION_MAIN,null);
						dialogIntent.setComponent(new ComponentName("com.android.settings","com.android.settings.wifi.WifiSettings"));
						startActivity(dialogIntent);
						noWiFiDialog.create().cancel();
						
			        }
				});
		noWiFiDialog.setNegativeButton(Consts.cancel_button, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				noWiFiDialog.create().cancel();
			}
		});
		// Closing the no-Wi-Fi dialog ends the process, because the archive download cannot go on
		// without Wi-Fi.
		noWiFiDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
		        terminateProcess();
			}
		});
    }
    
    public boolean alreadyInDLError=false;
    
    /**
     * If assetsPath is still empty it uses the app's OBB folder. When the main expansion file for
     * R.integer.OBBversion exists with size R.integer.OBBsize, its full path goes to native code
     * and the game launches; otherwise nothing happens.
     */
    void validateXAPKZipFiles(boolean copyAllFile)
    {
    	   if(assetsPath.equals(""))
   		   {
  	    
	    		assetsPath = getObbDir().getAbsolutePath();
	       
   		   }
    	
		String fileName = Helpers.getExpansionAPKFileName(this, true,
				getResources().getInteger(R.integer.OBBversion));
		
		if (Helpers.doesFileExist(this, fileName, getResources().getInteger(R.integer.OBBsize), false))
		{
			// The expansion file is present: hand its path to the native side
			nativeSetPaths(assetsPath+"/"+fileName);
			
			LaunchGame();
		}
    }

    /**
     * Same check as validateXAPKZipFiles, with no side effects. The false argument leaves a file
     * of the wrong size on disk.
     */
    boolean expansionFilesDelivered()
    {
		return Helpers.doesFileExist(this, Helpers.getExpansionAPKFileName(this, true, getResources().getInteger(R.integer.OBBversion)),getResources().getInteger(R.integer.OBBsize), false);
	}
    
	/**
	 * Reads the whole raw resource into memory, then writes it to dest in one go. A failed read
	 * still writes whatever bytes were gathered before the error.
	 */
	protected void copyFromRawResource(int id, String dest)
	{
	    InputStream iS=getResources().openRawResource(id);
		ByteArrayOutputStream bAOS = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024 * 1024];
		int len;
		try
		{
			while((len = iS.read(buffer, 0, buffer.length)) >= 0)
			{
				bAOS.write(buffer, 0, len);
			}
			iS.close();
		}
		catch(IOException e)
		{
			closeStream(iS);
			e.printStackTrace();
		}
	    byte[] b = bAOS.toByteArray();
		FileOutputStream fOS;
		try {
			fOS = new FileOutputStream(dest);
			try {
				fOS.write(b);
				fOS.close();
			} catch (IOException e) {
				closeStream(fOS);
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}		
	}
	
	// Closes a stream that an exception left open
	private static void closeStream(Closeable stream)
	{
		if (stream != null)
		{
			try
			{
				stream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Decrypts assetsPath/zipName in place. Each plaintext byte is the ciphertext byte XORed with
	 * the previous ciphertext byte and with the 8-byte key at index position mod 8. The work goes
	 * from the end of the file towards its start, so the preceding ciphertext byte is still
	 * unchanged when it is used. Progress goes out as HANDLER_COPY_UPDATE, and failures as
	 * HANDLER_COPY_ERROR.
	 */
	private void decrypter(String zipName)
	{
		RandomAccessFile randomFile = null;
		try
		{
			File encFile = new File(assetsPath, zipName);
			randomFile = new RandomAccessFile(encFile, "rw");
			
			// Blocks of 1 MiB plus one byte: the extra first byte chains each block to the previous one
			byte[] buffer = new byte[1024*1024+1];
			int blen = buffer.length;
			long fileSize= randomFile.length();
			// Start of the last full block. For a 3,000,000-byte file the first block starts at
			// 1,951,423 and the second at 902,847.
			long seek= fileSize-blen;
			byte[] key = "Squids11".getBytes();
			// File position of the last byte not yet decrypted. It is passed to nativeUncrypt and
			// lowered by each block's output length.
			int cpt=(int)fileSize-1;
			int bytesRead=0;
			double d=0;
			
		    Message msg = new Message();
		    msg.what = HANDLER_COPY_UPDATE;
		    
		    msg.obj=""+0.0/fileSize;

		    synchronized (Cocos2dxRenderer.mState)
		    {
				if (mResourcesDownloadHandler != null)
				{
					mResourcesDownloadHandler.sendMessage(msg);
				}
		    }		
			
			// Decrypt from the end of the file towards its start
			while(seek > 0)
			{
				// Reads a block together with the byte just before its output range; that byte is
				// the chaining input.
				randomFile.seek(seek);
				
				if((bytesRead = randomFile.read(buffer, 0, blen)) > 0)
				{
					byte[] tmpBuff = new byte[bytesRead-1];
					nativeUncrypt(buffer, tmpBuff, bytesRead, cpt);
					cpt -= (bytesRead-1);
					seek++;
					// Output goes one byte later, so the chaining byte stays ciphertext for the
					// next, earlier block.
					randomFile.seek(seek); // adjusting for skipping the first byte in the data block
					randomFile.write(tmpBuff);
					// Moves back by bytesRead - 1, which is 1,048,576 bytes per full block. In the
					// example it goes from 1,951,424 to 902,847, and then to -145,729, which ends
					// the loop.
					seek -= bytesRead;
				}
					
				d+=bytesRead;
				msg=new Message();
				msg.what = HANDLER_COPY_UPDATE;
				msg.obj=""+100.0*d/fileSize;
				synchronized (Cocos2dxRenderer.mState)
				{							
					if (mResourcesDownloadHandler != null)
					{
						mResourcesDownloadHandler.sendMessage(msg);
					}
				}
			}
	
			// Finally, decrypt the remaining bytes at the start of the file
			int remaining=(int)(seek+bytesRead);
			// remaining was the previous block's start + 1, which is the count of bytes still
			// untouched. In the example that is 902,848 bytes, positions 0 through 902,847.
			seek=0;
	
			randomFile.seek(seek);
			bytesRead = randomFile.read(buffer, 0, remaining);
			
			if(bytesRead > 0)
			{
				// Runs downwards so buffer[i-1] still holds ciphertext, and cpt & 7 is position i
				// mod 8 because cpt tracks the file position.
				for(int i=bytesRead-1;i>0;i--)
				{
					buffer[i]=(byte)(buffer[i] ^ buffer[i-1] ^ key[cpt&7]);
					cpt--;
				}
				// The first byte has no predecessor, so only the key byte for position 0 is
				// applied.
				buffer[0] ^= key[0];
		
				randomFile.seek(seek);
				randomFile.write(buffer, 0, bytesRead);
				d+=bytesRead;
				msg=new Message();
				msg.what = HANDLER_COPY_UPDATE;
				msg.obj=""+100.0*d/fileSize;
				synchronized (Cocos2dxRenderer.mState)
				{
					if (mResourcesDownloadHandler != null)
					{
						mResourcesDownloadHandler.sendMessage(msg);
					}
				}
			}
			
			randomFile.close();
		}
		catch (Exception ex)
		{
			closeStream(randomFile);
			synchronized (Cocos2dxRenderer.mState)
			{
				if (mResourcesDownloadHandler != null)
				{
					Message msg = new Message();
					msg.what = HANDLER_COPY_ERROR;
					mResourcesDownloadHandler.sendMessage(msg);
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Loads the native libraries and sets a fullscreen window. On the first creation it also reads
	 * the localized strings, download URLs and feature flags from assets, and sets up billing. If
	 * the main expansion file is missing and the downloader service starts, the download UI is
	 * shown and the method returns; otherwise the game launches through validateXAPKZipFiles.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		   HBINnEQmOcNHRJnHMBiWId.pbPoCqmqOeoACROfWpgMEHvXKXuhDrZBbn(this);

		super.onCreate(savedInstanceState);

		myInAppMessageChangedVector = new Vector<InAppMessage>();
	 	mApplicationName = "squidsodyssey";

		// context is set before it is used below by the asset readers and getStoragePath.
		if (!mAlreadyInit)
		{
			context=this;
		}

	 	
		internalStorage = getFilesDir().getAbsolutePath();
		System.loadLibrary("fmod");
		System.loadLibrary("fmodstudio");
		System.loadLibrary("SquidsDeluxe");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		myKeyBackPressed=false;

		SetSavePath();
	    
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        
        if (!mAlreadyInit)
        {
        	context=this;
        	
        	// Only these four languages have their own .lproj folder; any other language reads
        	// English.lproj.
        	String l_lang = getCurrentLanguage();
        	if (!l_lang.equals("fr") && !l_lang.equals("es") && !l_lang.equals("de") && !l_lang.equals("it"))
        	{
        		l_lang = "English";
        	}
        	readLocalizationFile(l_lang + ".lproj");
        	readDownloadUrls();
        	readGmgFile();
        	
        	mPurchaseHandler = new Handler();
        	mBillingService = new BillingService();
        	mSquidsPurchaseObserver = new SquidsPurchaseObserver(mPurchaseHandler);
        }
        
		super.setPackageName(this.getApplication().getPackageName());
        
		myPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
	    // Created on every onCreate; LockPowerManager and ReleasePowerManager act on it later.
	    myNoSleepWakeLock = myPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,"noSleep");
	    
		shouldRun = true;
		
		// Check if expansion files are available before going any further
		if (!expansionFilesDelivered())
		{
			// Permissions are requested before the download starts; the answer is not awaited.
			CheckPermission();
            try {
                Intent launchIntent = getIntent();
                Intent intentToLaunchThisActivityFromNotification =
                        new Intent(this, this.getClass());
                intentToLaunchThisActivityFromNotification.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

                if (launchIntent.getCategories() != null) {
                    for (String category : launchIntent.getCategories()) {
                        intentToLaunchThisActivityFromNotification.addCategory(category);
                    }
                }

                // Build PendingIntent used to open this activity when user
                // taps the notification.
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(
                                this, 0, intentToLaunchThisActivityFromNotification,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                // Request to start the download
                int startResult =
                        DownloaderClientMarshaller
                                .startDownloadServiceIfRequired(
                                        this, pendingIntent, SquidsDownloaderService.class
                                );

                // The return keeps the game from launching while the service downloads. When no
                // download is needed, or the package lookup fails, control drops through to
                // validateXAPKZipFiles.
                if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                    // Display a standard user interface.
                    LockPowerManager();
                    initializeDownloadUI();
                    Qkc.UKQLnMPnuIHePkMgEVgLGmMMVgDjXJMLnKCogStmhwdRrkafMlQc(this);
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("squids", "Cannot find own package! MAYDAY!");
                e.printStackTrace();
            }
		}
		validateXAPKZipFiles(true);
		Qkc.UKQLnMPnuIHePkMgEVgLGmMMVgDjXJMLnKCogStmhwdRrkafMlQc(this);

	}


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        HBINnEQmOcNHRJnHMBiWId.pbPoCqmqOeoACROfWpgMEHvXKXuhDrZBbn(this);
        super.onCreate(savedInstanceState, persistentState);
        Qkc.UKQLnMPnuIHePkMgEVgLGmMMVgDjXJMLnKCogStmhwdRrkafMlQc(this);
    }

    /**
     * Builds the two billing warning dialogs for showDialog; any other id gives null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id)
        {
            case DIALOG_CANNOT_CONNECT_ID:
                return createDialog(R.string.cannot_connect_title,
                        R.string.cannot_connect_message);
                
            case DIALOG_BILLING_NOT_SUPPORTED_ID:
                return createDialog(R.string.billing_not_supported_title,
                        R.string.billing_not_supported_message);

            default:
                return null;
        }
    }

	/**
	 * Stops the worker's messages from reaching a dead activity by removing queued ones and
	 * nulling the handler under the shared lock. After a back-press exit, it unregisters the
	 * billing observer and ends the process.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		ReleasePowerManager();
		
		synchronized (Cocos2dxRenderer.mState)
		{
			if (mResourcesDownloadHandler != null)
			{
				mResourcesDownloadHandler.removeCallbacksAndMessages(null);
				mResourcesDownloadHandler=null;
			}
		}
		// PAUSED_LOST_FOCUS is set even when audio was not playing, so onResume will not resume
		// it; only focus can.
		if (myAudioState == AUDIO_PLAYING)
		{
			nativePauseSound();			
		}
		myAudioState = AUDIO_PAUSED_LOST_FOCUS;
		
		if (mGLView != null)
		{
			mGLView.onDestroy();
		}
		if (exitAsked)
		{
            ResponseHandler.unregister();
			System.exit(0);
		}
	}

    /**
     * Overall percentage computed in long arithmetic. For example, 23,000,000 of 46,000,000 bytes
     * gives 50, which fills both the text and the bar.
     */
    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        long currentProgress = progress.mOverallProgress * 100 / progress.mOverallTotal;
        String dlResults = Consts.download_update + " " + currentProgress + "%";
        mTextInfoProgress.setText(dlResults);
        mProgressBar.setProgress((int)currentProgress);
    }

    /**
     * Reacts to the downloader service's state. Each state group acts only once in a row thanks to
     * OBBDownloadStateReentry. On completion the install is recorded and the game is validated and
     * launched; the dashboard is hidden only in that case.
     */
    @Override
    public void onDownloadStateChanged(int newState) {
        setState(newState);
        boolean showDashboard=true;
        switch (newState)
        {
            case STATE_IDLE:
                OBBDownloadStateReentry =0;
                break;
            case STATE_FETCHING_URL:
            case STATE_CONNECTING:
                OBBDownloadStateReentry =1;
                break;
            case STATE_DOWNLOADING:
                OBBDownloadStateReentry =2;
                break;

            case STATE_COMPLETED:
            	// Records the expansion install before validating, so the saved stage is
            	// OBB_APP_INSTALLED even if the process dies during launch.
            	if(!preventDoubleLaunchAfterDownload)
            	{
            		OBBDownloadStateReentry =7;
            		showDashboard = false;
            		mTextInfoProgress.setText(Consts.copy_update);
            		preventDoubleLaunchAfterDownload=true;
            		myInstallState=OBB_APP_INSTALLED;
            		commitSettings();
            		validateXAPKZipFiles(true);
            	}
                    
                break;

            case STATE_PAUSED_BY_REQUEST:
                if(OBBDownloadStateReentry !=5)
                {
                    OBBDownloadStateReentry =5;

                    mTextInfoProgress.setText("Download Paused");
                }
                break;

            case STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                if(OBBDownloadStateReentry != 4)
                {
                    OBBDownloadStateReentry=4;
                    noWiFiDialog.show();
                }
                break;

            case STATE_PAUSED_ROAMING:
            case STATE_PAUSED_SDCARD_UNAVAILABLE:
                if(OBBDownloadStateReentry!=6)
                {
                    OBBDownloadStateReentry =6;

                    mTextInfoProgress.setText(Consts.download_error);
                    mButtonQuit.setEnabled(true);
                    mButtonQuit.setVisibility(View.VISIBLE);
                }
                break;

            case STATE_FAILED_UNLICENSED:
            case STATE_FAILED_FETCHING_URL:
            case STATE_FAILED_CANCELED:
            case STATE_FAILED:
                if(OBBDownloadStateReentry!=3)
                {
                    OBBDownloadStateReentry =3;

                    mTextInfoProgress.setText(Consts.download_error);
                    mButtonQuit.setEnabled(true);
                    mButtonQuit.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
        // Changes visibility only when it differs, which avoids needless layout passes on frequent
        // state callbacks.
        if(mDashboard != null)
        {
            if (mDashboard.getVisibility() != (showDashboard ? View.VISIBLE : View.GONE))
                mDashboard.setVisibility(showDashboard ? View.VISIBLE : View.GONE);
        }
    }
	
	/**
	 * While an archive worker or an expansion download exists, back sets exitAsked and finishes
	 * the activity; onDestroy then ends the process. The key is always consumed and flagged for
	 * GetBackKeyState.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
        if (keyCode==KeyEvent.KEYCODE_BACK)
        {
        	if(resourcesThread != null)
        	{
            	exitAsked = true;
            	context.finish();
        	}
        	else if(mDownloaderClientStub != null)
        	{
            	exitAsked = true;
            	context.finish();
        	}
        	
            myKeyBackPressed=true;
        	return true;
        }

        return super.onKeyDown(keyCode, event);
    }

	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
	{
        if (keyCode==KeyEvent.KEYCODE_BACK)
        {
        	myKeyBackPressed=false;
        	return true;
        }

        return super.onKeyUp(keyCode, event);
    }
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Pause the Cocos2dxGLSurfaceView
		if(mGLView != null)
		{

			mGLView.onPause();
		}
		if (myAudioState == AUDIO_PLAYING)
		{
			nativePauseSound();
			myAudioState = AUDIO_PAUSED;
		}
		ReleasePowerManager();
	}

	/**
	 * The stub connects before super.onResume so that download callbacks resume with the activity.
	 */
	@Override
	protected void onResume()
	{
		if (mDownloaderClientStub != null)
		{
			mDownloaderClientStub.connect(this);
		}
		super.onResume();
		// Resumes only audio paused by onPause or onStop; audio paused by losing focus waits for
		// onWindowFocusChanged.
		if (myAudioState == AUDIO_PAUSED)
		{
			nativeResumeSound();
			myAudioState = AUDIO_PLAYING;
		}
		if(mGLView != null)
		{
			mGLView.onResume();
			
		}
	}

	/**
	 * Builds the service proxy and gives the service this client's Messenger, so state and
	 * progress callbacks reach this activity.
	 */
	@Override
	public void onServiceConnected(Messenger m)
	{
		mRemoteService=DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}
	
	/**
	 * Puts not-yet-started audio into PAUSED so that the first onResume or window focus starts it.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		RegisterConnectivityReceiver();
		
		if(myAudioState == AUDIO_NOT_INITIALISED)
		{
			myAudioState = AUDIO_PAUSED;
		}
	        
	}
	
	/**
	 * Saves the install stage and path on every stop, so a process killed in the background
	 * resumes at the right stage.
	 */
	@Override
	public void	onStop()
	{
		if (mDownloaderClientStub != null)
		{
			mDownloaderClientStub.disconnect(this);
		}

		UnregisterConnectivityReceiver();

		commitSettings();
		ReleasePowerManager();
		
		if (myAudioState == AUDIO_PLAYING)
		{
			nativePauseSound();
			myAudioState = AUDIO_PAUSED;
		}
		// Stop the Cocos2dxGLSurfaceView
		if(mGLView != null)
		{
			mGLView.onStop();
		}
		
		super.onStop();
	}
	
	/**
	 * Answers 0 for "isKorean" in any letter case; other keys go to the base class.
	 */
	@Override
	public int protectedGetApplicationValueForKey(String key)
	{		
		int		returnedValue=0;
		
		if(key.equalsIgnoreCase("isKorean"))
		{
			returnedValue=0;
		}
		else
		{
			returnedValue=super.protectedGetApplicationValueForKey(key);
		}
		
		return returnedValue;
	}
	
	/**
	 * Forwards queued billing results to native code in arrival order, each as ("InApp", item
	 * name, response-code ordinal). It then lets the base class render. The vector's lock keeps
	 * billing callbacks from adding entries mid-drain.
	 */
	@Override
	public void protectedPreRendering()
	{
		synchronized (myInAppMessageChangedVector)
		{
			if(myInAppMessageChangedVector != null)
			{
				while(myInAppMessageChangedVector.size()>0)
				{
					InAppMessage l_message = myInAppMessageChangedVector.elementAt(0);
					nativeSendMessage1("InApp",l_message.myName,l_message.myState.ordinal());
					myInAppMessageChangedVector.remove(0);
				}
			}
		}
		
		super.protectedPreRendering();
	}
	
	@Override
	public void protectedPostNativeOnPause()
	{
		super.protectedPostNativeOnPause();
	}
	
	@Override
	public void protectedPreNativeOnPause()
	{
		super.protectedPreNativeOnPause();
	}

	@Override
	public void protectedPostNativeOnResume()
	{
		super.protectedPostNativeOnResume();
	}

	@Override
	public void protectedPreNativeOnResume()
	{
		super.protectedPreNativeOnResume();
	}
	
	/**
	 * Gaining focus starts audio whenever it is not already playing. Losing focus pauses it and
	 * marks it as lost focus, so onResume does not restart it.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if(hasFocus)
		{
			if(myAudioState != AUDIO_PLAYING)
			{
				nativeResumeSound();
				myAudioState = AUDIO_PLAYING;
			}
		}
		else
		{
			if(myAudioState == AUDIO_PLAYING)
			{
				nativePauseSound();
			}
			myAudioState = AUDIO_PAUSED_LOST_FOCUS;
		}
	}
	
	/**
	 * Updates the status text only on a real state change, using the downloader library's message
	 * for that state.
	 */
	private void setState(int newState)
	{
		if (mState != newState)
		{
			mState = newState;
			mTextInfoProgress.setText(Helpers.getDownloaderStringResourceIDFromState(mState));
		}
	}
	
	/**
	 * Billing listener bound to this activity. It turns store callbacks into InAppMessage entries
	 * for the native side and provides the purchase, mail and URL helpers.
	 */
	private class SquidsPurchaseObserver extends PurchaseObserver
	{

		public SquidsPurchaseObserver(Handler handler)
		{
			super(SquidsActivity.this, handler);
		}
		
		/**
		 * Falls back to "Unknown" when the package lookup fails.
		 */
		private String getVersion()
		{
			String l_versionName = "Unknown";
			try 
			{
				l_versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			}
			catch (PackageManager.NameNotFoundException e) 
			{
				
			}
			return l_versionName;
			
		}
		
		public boolean openURL(String url) 
		{
			Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(webIntent);
			return true;
		}
		
		/**
		 * Opens a mail chooser to dest. The subject looks like "[Android 9 ] SquidsWW v1.2 HD C -
		 * contact support". If no mail app exists, a message box shows the given title and text
		 * instead.
		 */
		public boolean sendMail(String dest, String l_badURLTitle, String l_badURLMessage) 
		{
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			// This second setType replaces the first, so the intent's type is message/rfc822.
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL  , new String[]{dest});
			String l_subjectTag = "[Android unknown] SquidsWW v";
			try
			{
				l_subjectTag="[Android " + android.os.Build.VERSION.RELEASE + " ] SquidsWW v";
			}
			catch (Exception e)
			{
			}
			l_subjectTag += getVersion();
			if(Consts.getIsHD())
			{
				l_subjectTag += " HD C";
			}
			else
			{
				l_subjectTag += " SD C";
			}
			l_subjectTag += " - contact support";
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, l_subjectTag);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

			try 
			{
				startActivity(Intent.createChooser(emailIntent ,"Send mail..."));
			}
			catch (ActivityNotFoundException ex) 
			{
				showMessageBox(l_badURLTitle, l_badURLMessage);
			}
			return true;
		}

		/**
		 * Scans the catalog up to the null sentinel for an entry whose nameId equals name. Without
		 * a break, the last match wins; with no match, both mItemName and mSku stay "".
		 */
		private void updateItemWithCatalog(String name)
		{
			mItemName = "";
			mSku = "";
			
			int l_idx = 0;
			while(CATALOG[l_idx] != null)
			{
				if(CATALOG[l_idx].nameId.compareTo(name) == 0)
				{
					mItemName = CATALOG[l_idx].nameId;
					mSku = CATALOG[l_idx].sku;
				}
				l_idx ++;
			}
		}
		
		/**
		 * Returns the position of the first entry whose sku matches, or -1. For example,
		 * "kraken.eye" gives 4.
		 */
		public int getIndexFromSku(String sku)
		{
			int l_idx = 0;
			while(CATALOG[l_idx] != null)
			{
				if(sku.compareTo(CATALOG[l_idx].sku) == 0)
				{
					return l_idx;
				}
				l_idx ++;
			}
			
			return -1;
		}
		
		/**
		 * Shows the billing-not-supported dialog only when support is missing.
		 */
		@Override
		public void onBillingSupported(boolean supported)
		{
		    if (!supported) 
		    {
		    	showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
		    }
		}

		/**
		 * A PURCHASED SKU known to the catalog queues RESULT_OK, carrying the item name only
		 * during a restore; otherwise the name is empty. CANCELED queues RESULT_USER_CANCELED with
		 * an empty name, and other states queue nothing.
		 */
		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload)
		{
	        int l_catalogIdx = getIndexFromSku(itemId);

	        if (purchaseState == Consts.PurchaseState.PURCHASED)
			{
	        	
	        	if(l_catalogIdx != -1)
				{
	        		String l_name = CATALOG[l_catalogIdx].nameId;
		        	synchronized (myInAppMessageChangedVector)
		        	{
		        		if(mInReinitBuyedItems)
		        		{
		        			myInAppMessageChangedVector.addElement(new InAppMessage(Consts.ResponseCode.RESULT_OK,l_name));
		        		}
		        		else
		        		{
		        			myInAppMessageChangedVector.addElement(new InAppMessage(Consts.ResponseCode.RESULT_OK,""));
		        		}
		        	}
				}
			}
			else if (purchaseState == Consts.PurchaseState.CANCELED)
			{
				synchronized (myInAppMessageChangedVector)
				{
	        		myInAppMessageChangedVector.addElement(new InAppMessage(Consts.ResponseCode.RESULT_USER_CANCELED,""));
				}
			}
		}

		/**
		 * Only failed requests are queued, tagged with the item name; a success is reported later
		 * through onPurchaseStateChange.
		 */
		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode)
		{
			if (responseCode != Consts.ResponseCode.RESULT_OK)
			{
				int l_catalogIdx = getIndexFromSku(request.mProductId);

				if(l_catalogIdx != -1)
				{
					String l_name = CATALOG[l_catalogIdx].nameId;
		        	synchronized (myInAppMessageChangedVector)
					{
		        		myInAppMessageChangedVector.addElement(new InAppMessage(responseCode,l_name));
					}
				}
			}
		}

		/**
		 * A successful restore made during reinit ends the reinit and writes "1" to
		 * myManagedBuySettings. mNeedRetreivedManagedItems is cleared only if that write succeeds,
		 * so a failed write makes LaunchGame try again.
		 */
		@Override
	    public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,	Consts.ResponseCode responseCode)
		{
		    if (responseCode == Consts.ResponseCode.RESULT_OK)
		    {
		    	if (mInReinitBuyedItems)
		    	{
		    		mInReinitBuyedItems = false;
					// Remember that the managed items have been restored
		    		FileOutputStream fos = null;
		    		try
		        	{
						File settingsFile = new File(internalStorage,myManagedBuySettings);
				    	fos =  new FileOutputStream(settingsFile);
				    	fos.write(String.valueOf(1).getBytes());
				    	fos.close();
				    	mNeedRetreivedManagedItems = false;
		        	}
		        	catch(Exception e)
		        	{
		        		closeStream(fos);
		        		e.printStackTrace();
		        	}
		    	}
		    }
		}
		
		/**
		 * Registers the observer, checks billing support and resolves in_name to a SKU through the
		 * catalog. A purchase is requested only if support was confirmed, and each failure shows
		 * its dialog and returns false. An unknown in_name sends an empty SKU.
		 */
		public boolean startInAppBilling(String in_name, String in_dataToExchange)
		{
			boolean success = true;
			FinalStateChanged=false;
			FinalState=Consts.ResponseCode.RESULT_ERROR;
			
            ResponseHandler.register(mSquidsPurchaseObserver);
			
			if (!mBillingService.checkBillingSupported())
			{
			    showDialog(DIALOG_CANNOT_CONNECT_ID);
			    success = false;
			    Log.e("Squids billing", "checkBillingSupported Error");
			}
			updateItemWithCatalog(in_name);
			
		    if (success && !mBillingService.requestPurchase(mSku, mPayloadContents))
			{
			    showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
			    Log.e("Squids billing", "requestPurchase Error");

			    success = false;
			}
			
		    return success;
		}

	}

    public static SquidsPurchaseObserver getSquidsPurchaseObserver()
	{
        return mSquidsPurchaseObserver;
    }
    
	/**
	 * One billing result for the native side: the store response code, whose ordinal is sent, and
	 * the item name, which may be empty.
	 */
	protected class InAppMessage
	{
		public InAppMessage(Consts.ResponseCode code, String name)
		{
			myState = code;
			myName = name;
		}
		public Consts.ResponseCode myState;
		public String		myName;
	}

    private String mPayloadContents = null;
    private static SquidsPurchaseObserver mSquidsPurchaseObserver;
	
	public  static boolean getAMAActivated()
	{
		return AMAActivated;
	}
	
	public  static String getAMAUrl()
	{
		return AMAUrl;
	}
	
	public  static boolean getSocialTabState()
	{
		return socialTabActivated;
	}
	
	/**
	 * Reads three lines of gmg.txt in order. The first is GMG=ON, the second Url=<address>, and
	 * the third SOCIAL_TAB=ON. The value is everything after the first '=', so "GMG = ON" does not
	 * count as ON. A missing or short file is caught and logged, leaving the defaults.
	 */
	private static void readGmgFile()
	{
		try
		{
			String strLine;
			InputStream fs = context.getAssets().open("gmg.txt");   
			BufferedReader br = new BufferedReader (new InputStreamReader(fs));
			
			strLine = br.readLine();
			AMAActivated = strLine.contains("GMG") && strLine.substring(strLine.indexOf("=")+1,strLine.length()).equals("ON");
			
			strLine = br.readLine();
			if(strLine.contains("Url="))
			{
				AMAUrl = strLine.substring(strLine.indexOf("=")+1,strLine.length());
			}
			else
			{
				AMAUrl="";
				Log.e("Squids","Error readGmgFile(): AMAUrl = \"\"!");
			}
			strLine = br.readLine();
			socialTabActivated = strLine.contains("SOCIAL_TAB") && strLine.substring(strLine.indexOf("=")+1,strLine.length()).equals("ON");
			
			br.close();
	
		}
		catch (Exception e)
		{
	  	  e.printStackTrace();
		}
	}
	
	/**
	 * Reads the fourteen status strings from <folder>/downloadmanager.strings in fixed order, one
	 * "key = value" per line. The value starts after the first "= ", so "quit_button = Quit" gives
	 * "Quit". A line with the wrong key sets "", and a file that ends early stops at the caught
	 * exception.
	 */
	private void readLocalizationFile(String in_folder)
	{
		
		try
		{
			String strLine;
			InputStream fs = context.getAssets().open(in_folder + "/downloadmanager.strings");   
			BufferedReader br = new BufferedReader (new InputStreamReader(fs));
			
			strLine = br.readLine();
			if(strLine.contains("download_update ="))
			{
				Consts.download_update = strLine.substring(strLine.indexOf("= ")+2,strLine.length());
			}
			else
			{
				Consts.download_update = "";
				Log.e("Squids","Error readLocalizationFile(): Consts.download_update = \"\"!");
			}
			
			strLine = br.readLine();
			if(strLine.contains("download_error ="))
			{
				Consts.download_error = strLine.substring(strLine.indexOf("= ")+2,strLine.length());
			}
			else
			{
				Consts.download_error = "";
				Log.e("Squids","Error readLocalizationFile(): Consts.download_error = \"\"!");
			}
			
			strLine = br.readLine();
			if(strLine.contains("download_complete ="))
			{
				Consts.download_complete = strLine.substring(strLine.indexOf("= ")+2,strLine.length());
			}
			else
			{
				Consts.download_complete = "";
				Log.e("Squids","Error readLocalizationFile(): Consts.download_complete = \"\"!");
			}
			
			strLine = br.readLine();
			if(strLine.contains("copy_update ="))
			{
				Consts.copy_update = strLine.substring(strLine.indexOf("= ")+2,strLine.length());
			}
			else
			{
				Consts.copy_update = "";
				Log.e("Squids","Error readLocalizationFile(): Consts.copy_update = \"\"!");
			}
			
			strLine = br.readLine();
			if(strLine.contains("copy_error ="))
			{
				Consts.copy_error = strLine.substring(strLine.indexOf("= ")+2,strLine.length());
			}
			else
			{
				Consts.copy_error = "";
				Log.e("Squids","Error readLocalizationFile(): Consts.copy_error = \"\"!");
			}
			
			strLine = br.readLine();
			if(strLine.contains("copy_complete ="))
			{
				Consts.copy_complete = strLine.substring(strLine.indexOf("= ")+2,strLine.length());
			}
			else
			{
				Consts.copy_complete = "";
				Log.e("Squids","Error readLocalizationFile(): Consts.copy_complete = \"\"!");
			}

			strLine = br.readLine();
			if(strLine.contains("storage_path_error ="))
			{
				Consts.storage_path_error = strLine.substring(strLine.indexOf("= ")+2,strLine.length());
			}
			else
			{
				Consts.storage_path_error = "";
				Log.e("Squids","Error readLocalizationFile(): Consts.storage_path_error = \"\"!");
			}
			
			strLine = br.readLine();
			if(strLine.contains("network_error ="))
			{
				Consts.network_error = strLine.substring(strLine.indexOf("= ")+2,strLine.length());
			}
			else
			{
				Consts.network_error = "";
				Log.e("Squids","Error readLocalizationFile(): Consts.network_error = \"\"!");
			}
			
			strLine = br.readLine();
			if(strLine.contains("install_state_error ="))
			{
				Consts.install_state_error = strLine.substring(strLine.indexOf("= ")+2,strLine.length());
			}
			else
			{
				Consts.install_state_error = "";
				Log.e("Squids","Error readLocalizationFile(): Consts.install_state_error = \"\"!");
			}
			
			
			strLine = br.readLine();
			if(strLine.contains("no_wifi_download_title ="))
			{
				Consts.no_wifi_download_title = strLine.substring(strLine.indexOf("= ")+2,strLine.length());
			}
			else
			{
				Consts.no_wifi_download_title = "";
				Log.e("Squids","Error readLocalizationFile(): Consts.no_wifi_download_title = \"\"!");
			}
			
			strLine = br.readLine();
			if(strLine.contains("no_wifi_download_desc ="))
			{
				Consts.no_wifi_download_desc = strLine.substring(strLine.indexOf("= ")+2,strLine.length());
			}
			else
			{
				Consts.no_wifi_download_desc = "";
				Log.e("Squids","Error readLocalizationFile(): Consts.no_wifi_download_desc = \"\"!");
			}
			
			strLine = br.readLine();
			if(strLine.contains("cancel_button ="))
			{
				Consts.cancel_button = strLine.substring(strLine.indexOf("= ")+2,strLine.length());
			}
			else
			{
				Consts.cancel_button = "";
				Log.e("Squids","Error readLocalizationFile(): Consts.cancel_button = \"\"!");
			}
			
			strLine = br.readLine();
			if(strLine.contains("quit_button ="))
			{
				Consts.quit_button = strLine.substring(strLine.indexOf("= ")+2,strLine.length());
			}
			else
			{
				Consts.quit_button = "";
				Log.e("Squids","Error readLocalizationFile(): Consts.quit_button = \"\"!");
			}
			
			strLine = br.readLine();
			if(strLine.contains("wifisettings_button ="))
			{
				Consts.wifisettings_button = strLine.substring(strLine.indexOf("= ")+2,strLine.length());
			}
			else
			{
				Consts.wifisettings_button = "";
				Log.e("Squids","Error readLocalizationFile(): Consts.wifisettings_button = \"\"!");
			}

			br.close();
	
		}
		catch (Exception e)
		{
	  	  e.printStackTrace();
		}
	}
	
	/**
	 * Sets fallback archive sizes, then reads the three archive URLs and the total size from
	 * downloadHDUrls.txt, one per line in that order, in the same "key = value" form. A missing
	 * TOTAL_SIZE line gives 80, and a value that is not a number raises an exception that ends
	 * reading.
	 */
	private void readDownloadUrls()
	{
		try
		{
			String strLine;
			
        	DLSize1=47873000;
        	DLSize2=171022000;
        	DLSize3=84044000;
        	DLSize4=18211000;
			InputStream fs = context.getAssets().open("downloadHDUrls.txt");   
			
			BufferedReader br = new BufferedReader (new InputStreamReader(fs));
			
			strLine = br.readLine();
			if(strLine.contains("SOUNDS_SD_URL ="))
			{
				Consts.ASSETS_SOUNDS_URL = strLine.substring(strLine.indexOf("= ")+2,strLine.length());
			}
			else
			{
				Consts.ASSETS_SOUNDS_URL = "";
				Log.e("Squids","Error readDownloadUrls(): Consts.ASSETS_SOUNDS_HD_URL = \"\"!");
			}
			
			strLine = br.readLine();
			if(strLine.contains("MAPS_SD_URL ="))
			{
				Consts.ASSETS_MAPS_URL = strLine.substring(strLine.indexOf("= ")+2,strLine.length());
			}
			else
			{
				Consts.ASSETS_MAPS_URL = "";
				Log.e("Squids","Error readDownloadUrls(): Consts.ASSETS_MAPS_URL = \"\"!");
			}
			
			strLine = br.readLine();
			if(strLine.contains("SPRITES_SD_URL ="))
			{
				Consts.ASSETS_SPRITES_URL = strLine.substring(strLine.indexOf("= ")+2,strLine.length());
			}
			else
			{
				Consts.ASSETS_SPRITES_URL = "";
				Log.e("Squids","Error readDownloadUrls(): Consts.ASSETS_SPRITES_URL = \"\"!");
			}
			
			strLine = br.readLine();
			if(strLine.contains("TOTAL_SIZE ="))
			{
				Consts.RESOURCES_SIZE = Integer.valueOf(strLine.substring(strLine.indexOf("= ")+2,strLine.length()));
			}
			else
			{
				Consts.RESOURCES_SIZE = 80;
				Log.e("Squids","Error readDownloadUrls(): Consts.RESOURCES_SIZE = 80! (default random value)");
			}

			br.close();
	
		}
		catch (Exception e)
		{
	  	  e.printStackTrace();
		}
	}

}
