/*
 * Checks that ObbMounter finds the main OBB file under the app's external storage and package, and
 * that its mount, unmount and state queries follow what the storage service reports. setUp builds
 * a fresh mounter and main OBB path for each test. The mount and unmount helpers make the request,
 * assert that it was accepted, idle the main looper so the queued state callback runs, and then
 * return the state string. The storage shadow only checks that a path is a regular file, so an
 * empty file is enough to mount.
 */
package jp.co.quavonex.criandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObbMounterTest {

	private Context context = RuntimeEnvironment.getApplication();
	private ObbMounter mounter;
	private String mainObb;

	@Before
	public void setUp() {
		// Registers an external storage directory with Robolectric before the mounter is built and
		// mainObb is derived from it.
		ShadowEnvironment.addExternalDir("external");
		mounter = new ObbMounter(context);
		mainObb = mounter.obbFileLocation() + "/" + mounter.mainObbFileName();
	}

	private void putMainObb() throws Exception {
		new File(mainObb).createNewFile();
	}

	private String mount(String path) {
		// A true return only means the request was accepted; the outcome, including errors,
		// arrives later as a state.
		assertTrue(mounter.mountObb(path));
		shadowOf(Looper.getMainLooper()).idle();
		return mounter.getObbMountingState(path);
	}

	private String unmount(String path) {
		assertTrue(mounter.unmountObb(path));
		shadowOf(Looper.getMainLooper()).idle();
		return mounter.getObbMountingState(path);
	}

	@Test
	public void locatesTheMainObbFile() {
		assertTrue(mounter.obbFileLocation().endsWith("Android/obb/com.LanleLix.DyschroniaCA"));
		assertEquals("main.140.com.LanleLix.DyschroniaCA.obb", mounter.mainObbFileName());
	}

	@Test
	public void mainObbFileNameIsEmptyWithoutThePackage() {
		// With the package gone, the package lookup fails and mainObbFileName falls back to an
		// empty string instead of throwing.
		shadowOf(context.getPackageManager()).removePackage(context.getPackageName());
		assertEquals("", mounter.mainObbFileName());
	}

	@Test
	public void mountsTheMainObb() throws Exception {
		putMainObb();
		assertEquals("MOUNTED", mount(mainObb));
		assertTrue(mounter.isObbMounted(mainObb));
		assertNotNull(mounter.getMountedObbPath(mainObb));
	}

	@Test
	public void unmountsTheMainObb() throws Exception {
		putMainObb();
		mount(mainObb);
		assertEquals("UNMOUNTED", unmount(mainObb));
		assertFalse(mounter.isObbMounted(mainObb));
		assertNull(mounter.getMountedObbPath(mainObb));
	}

	@Test
	public void reportsErrorStates() throws Exception {
		putMainObb();
		mount(mainObb);
		// A second mount of an already mounted path still returns true, but reports
		// ERROR_ALREADY_MOUNTED.
		assertEquals("ERROR_ALREADY_MOUNTED", mount(mainObb));
		String missing = mounter.obbFileLocation() + "/missing.obb";
		// A path with no file behind it gives ERROR_COULD_NOT_MOUNT, and unmounting it afterwards
		// gives ERROR_NOT_MOUNTED.
		assertEquals("ERROR_COULD_NOT_MOUNT", mount(missing));
		assertEquals("ERROR_NOT_MOUNTED", unmount(missing));
	}
}
