/*
 * The game engine's part: mounts a copy of the -Dobb file as the main OBB file, prints what
 * ObbMounter reports and unmounts it.
 */
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.File;
import java.nio.file.Files;
import jp.co.quavonex.criandroid.ObbMounter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MountMainObb {

	@Test
	public void mountMainObb() throws Exception {
		// Sends Robolectric log output to the console, so that messages logged while mounting can
		// be seen beside the printed states.
		ShadowLog.stream = System.out;
		ShadowEnvironment.addExternalDir("external");
		ObbMounter mounter = new ObbMounter(RuntimeEnvironment.getApplication());
		String mainObb = mounter.obbFileLocation() + "/" + mounter.mainObbFileName();

		// With no obb property the path is empty and isFile is false, so nothing is copied and the
		// mount is expected to fail.
		File given = new File(System.getProperty("obb", ""));
		if (given.isFile()) {
			// Files.copy throws if the main OBB file already exists, so the target folder has to
			// start without it.
			Files.copy(given.toPath(), new File(mainObb).toPath());
		}

		mounter.mountObb(mainObb);
		// The storage service reports on the main looper, so idling runs that callback before the
		// state is read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("state: " + mounter.getObbMountingState(mainObb)
				+ ", mounted: " + mounter.isObbMounted(mainObb)
				+ ", mount point: " + mounter.getMountedObbPath(mainObb));
		// Only a successful mount is followed by an unmount.
		if (!mounter.isObbMounted(mainObb)) {
			return;
		}

		mounter.unmountObb(mainObb);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("state: " + mounter.getObbMountingState(mainObb));
	}
}
