/*
 * Stand-in for the device's storage service: a StorageManager shadow (robolectric.properties)
 * that mounts OBB files in a table and reports on the main looper.
 */
package storageservice;

import static android.os.storage.OnObbStateChangeListener.*;

import android.os.Handler;
import android.os.Looper;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

@Implements(StorageManager.class)
public class ShadowObbStorageManager extends ShadowStorageManager {

	/* OBB file path -> mount point */
	private final Map<String, String> mounts = new HashMap<>();

	@Implementation
	protected boolean mountObb(String rawPath, String key, OnObbStateChangeListener listener) {
		int state = MOUNTED;
		if (mounts.containsKey(rawPath)) {
			state = ERROR_ALREADY_MOUNTED;
		} else if (!new File(rawPath).isFile()) {
			state = ERROR_COULD_NOT_MOUNT;
		} else {
			mounts.put(rawPath, "/mnt/obb/" + new File(rawPath).getName());
		}
		report(listener, rawPath, state);
		return true;
	}

	/**
	 * force is ignored here, since unmounting only drops the table entry, while the real
	 * StorageManager uses force to unmount an OBB that is still in use.
	 */
	@Implementation
	protected boolean unmountObb(String rawPath, boolean force, OnObbStateChangeListener listener) {
		boolean wasMounted = mounts.remove(rawPath) != null;
		report(listener, rawPath, wasMounted ? UNMOUNTED : ERROR_NOT_MOUNTED);
		return true;
	}

	@Implementation
	protected boolean isObbMounted(String rawPath) {
		return mounts.containsKey(rawPath);
	}

	@Implementation
	protected String getMountedObbPath(String rawPath) {
		return mounts.get(rawPath);
	}

	private static void report(OnObbStateChangeListener listener, String path, int state) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onObbStateChange(path, state));
	}
}
