/*
 * Mounts and unmounts the app's main OBB file through the Android StorageManager and tracks its
 * state. The constructor fetches the storage service and builds one listener that mountObb and
 * unmountObb share. Mount and unmount only queue a request, and the result comes back later
 * through that listener. The listener stores the latest state per path as a string in a
 * synchronized map, which getObbMountingState reads. obbFileLocation and mainObbFileName give the
 * directory and file name that make up the path to mount.
 */
package jp.co.quavonex.criandroid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * メインOBBファイルをマウントするクラス。
 */
public class ObbMounter {

	private StorageManager  storageManager = null;
	/**
	 * Holds the last state string the listener reported for each path; a path with no report yet
	 * has no entry.
	 */
	private Map<String, String> stateMap = null;
	private OnObbStateChangeListener listener = null;
	
	private Context context = null;

	/* コンストラクタ */
	public ObbMounter(Context context){
		
		this.context = context;
		
		/* ストレージ マネージャーの取得 */
		this.storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
		if(null != this.storageManager){
			// The listener writes here without holding this object's lock, so the map needs its
			// own synchronization to stay consistent with reads made under the lock.
			this.stateMap = Collections.synchronizedMap(new HashMap<String, String>());
		}else{
			/* おそらく起きない */
			throw new InternalError("Failed to get STORAGE_SERVICE.");
		}

		/* 各種ステータス リスナー */
		this.listener = new OnObbStateChangeListener(){
			@Override
			public void onObbStateChange(String path, int state){
				super.onObbStateChange(path, state);
				
				/* OBBファイルの状態ごとに処理 */
				switch(state){
				case OnObbStateChangeListener.MOUNTED:
					Log.i("OBB","state == OnObbStateChangeListener.MOUNTED ("+path+")\n");
					stateMap.put(path, "MOUNTED");
					break;
					
				case OnObbStateChangeListener.UNMOUNTED:
					Log.i("OBB","state == OnObbStateChangeListener.UNMOUNTED ("+path+")\n");
					stateMap.put(path, "UNMOUNTED");
					break;
					
				case OnObbStateChangeListener.ERROR_INTERNAL:
					Log.i("OBB","state == OnObbStateChangeListener.ERROR_INTERNAL ("+path+")\n");
					stateMap.put(path, "ERROR_INTERNAL");
					break;
					
				case OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT:
					Log.i("OBB","state == OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT ("+path+")\n");
					stateMap.put(path, "ERROR_COULD_NOT_MOUNT");
					break;
					
				case OnObbStateChangeListener.ERROR_COULD_NOT_UNMOUNT:
					Log.i("OBB","state == OnObbStateChangeListener.ERROR_COULD_NOT_UNMOUNT ("+path+")\n");
					stateMap.put(path, "ERROR_COULD_NOT_UNMOUNT");
					break;
					
				case OnObbStateChangeListener.ERROR_NOT_MOUNTED:
					Log.i("OBB","state == OnObbStateChangeListener.ERROR_NOT_MOUNTED ("+path+")\n");
					stateMap.put(path, "ERROR_NOT_MOUNTED");
					break;
					
				case OnObbStateChangeListener.ERROR_ALREADY_MOUNTED:
					Log.i("OBB","state == OnObbStateChangeListener.ERROR_ALREADY_MOUNTED ("+path+")\n");
					stateMap.put(path, "ERROR_ALREADY_MOUNTED");
					break;
					
				case OnObbStateChangeListener.ERROR_PERMISSION_DENIED:
					Log.i("OBB","state == OnObbStateChangeListener.ERROR_PERMISSION_DENIED ("+path+")\n");
					stateMap.put(path, "ERROR_PERMISSION_DENIED");
					break;
					
				// Any unlisted state still leaves an entry, so a reported path never stays without
				// a state.
				default:
					/* 未知の状態値（来ないはず） */
					Log.i("OBB","onObbStateChange unknown state ("+path+")\n");
					stateMap.put(path, "UNKNOWN");
					break;
				}
			}
		};
		
		return;
	}
	
	/* OBBファイルをマウントする */
	synchronized public boolean mountObb(String obbFile){
		// Passes a null key, so the file is mounted without decryption; a true return means only
		// that the request was queued, and the outcome arrives later through the listener.
		return this.storageManager.mountObb(obbFile, null, this.listener);
	}

	/* OBBファイルをアンマウントする */
	synchronized public boolean unmountObb(String obbFile){
		// Not forced, so an OBB still in use can fail to unmount and be recorded as
		// ERROR_COULD_NOT_UNMOUNT.
		return this.storageManager.unmountObb(obbFile, false, this.listener);
	}
	
	/* OBBファイルがどこにマウントされているかを調べる */
	synchronized public String getMountedObbPath(String obbFile){
		return this.storageManager.getMountedObbPath(obbFile);
	}

	/* 設定したステータス リスナー経由で得られた状態を取得する */
	synchronized public String getObbMountingState(String obbFile){
		// Returns null until the listener has reported on this exact path string.
		return this.stateMap.get(obbFile);
	}
	
	/* 指定ファイルがマウントされているかどうかを調べる */
	synchronized public boolean isObbMounted(String obbFile){
		return this.storageManager.isObbMounted(obbFile);
	}
	
	/* OBBファイルの格納されているルートパスを返す　最後の/は含まない */
	public String obbFileLocation(){
		File obbDir = this.context.getObbDir();
		// Has no trailing separator, so callers must add "/" before the name from mainObbFileName.
		return obbDir.getAbsolutePath();
	}
	
	/* メインOBBファイルの名称を返す */
	public String mainObbFileName(){
		final String packageName = context.getPackageName();
		PackageInfo packageInfo;
		try{
			packageInfo = context.getPackageManager().getPackageInfo(packageName,0);
		}
		catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
			// A failed package lookup yields an empty name instead of throwing.
			return "";
		}
		
		// The name comes from the installed versionCode: 140 with package
		// com.LanleLix.DyschroniaCA gives "main.140.com.LanleLix.DyschroniaCA.obb".
		return "main." + packageInfo.versionCode + "." + packageName +".obb";
	}
	
}
