/*
 * Gives the app's activities one root fragment in a container and a stack of fragments added over
 * it, kept in _Fragments so that back presses and getVisibleFragment know what is showing.
 * startFragment replaces the root and can clear the stack, addFragment pushes onto it,
 * removeFragment takes one out, and onBackPressed removes the top before falling back to the
 * activity's own back handling. Each transaction is committed allowing state loss. The side menu
 * only opens or closes once both mnuMain and mDrawerLayout are set, and a permission result runs
 * _DoAfterCheckPermission only when everything asked for was granted.
 */
package com.elvodor;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.welrivo.UI.widget.dialog.OnOkDialogListener;
import com.welrivo.utils.config.ConfigurationUtils;
import com.elvodor.components.ProfileImageAsCatch;
import com.elvodor.components.SlideMenu;
import com.elvodor.utils.Utils;

import java.util.Stack;

/**
 * The app's screens: a root fragment with a stack of fragments over it, the side menu, messages
 * and permissions.
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Static, so they are shared by every activity; addFragment passes them to
	 * setCustomAnimations, where 0 means no animation.
	 */
	public static int animation_in, animation_out;

	protected float textSize;
	protected SlideMenu mnuMain;
	protected DrawerLayout mDrawerLayout;
	protected ProfileImageAsCatch ivSlide;
	/**
	 * The fragments added over the root one, the top last.
	 */
	protected Stack<Fragment> _Fragments = new Stack<>();
	protected boolean doubleBackToExitPressedOnce;
	/**
	 * Set by subclasses; when it is null neither checkAllPermissions nor
	 * onRequestPermissionsResult runs anything.
	 */
	protected DoAfterCheckPermission _DoAfterCheckPermission;
	/**
	 * Last fragment passed to startFragment; null until the first start.
	 */
	private Fragment _RootFragment;

	public interface DoAfterCheckPermission {
		void PermissionIsOk();
	}

	protected View.OnClickListener btnSlide_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openMenuDrawer();
		}
	};

	public void addFragment(Fragment fragment, String title) {
		addFragment(fragment, android.R.id.content);
	}

	protected void addFragment(Fragment fragment, int containerId) {
		// Pushed before the transaction is committed, so the top of the stack is already this
		// fragment when back or getVisibleFragment runs, even before the commit takes effect.
		_Fragments.push(fragment);
		// commitAllowingStateLoss lets this run after the activity state is saved, but then the
		// change can be lost if the activity is restored.
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(animation_in, animation_out)
				.add(containerId, fragment)
				.commitAllowingStateLoss();
	}

	public void startFragment(Fragment fragment) {
		startFragment(fragment, android.R.id.content, true);
	}

	/**
	 * Shows the root fragment in the container; clearStack drops the fragments over it too.
	 */
	protected void startFragment(Fragment fragment, int containerId, boolean clearStack) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (clearStack) {
			// The stacked fragments are removed in the same transaction as the replace, so the
			// root and the stack change together.
			for (Fragment added : _Fragments)
				transaction.remove(added);
			_Fragments.clear();
		}
		_RootFragment = fragment;
		transaction.replace(containerId, fragment).commitAllowingStateLoss();
	}

	public void removeFragment(Fragment fragment) {
		// Stack.remove drops the first equal element wherever it sits, not only the top; a
		// fragment missing from the stack is still removed from the manager.
		_Fragments.remove(fragment);
		getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
	}

	public void addFragmentOnce(Fragment fragment, String title) {
		addFragment(fragment, title);
	}

	public void addFragmentOnceOpened(Fragment fragment, String title) {
		addFragment(fragment, title);
	}

	public void openMenuDrawer() {
		if (mnuMain != null && mDrawerLayout != null)
			mDrawerLayout.openDrawer(mnuMain);
	}

	public void closeMenuDrawer() {
		if (mnuMain != null && mDrawerLayout != null)
			mDrawerLayout.closeDrawer(mnuMain);
	}

	/**
	 * Back closes the top fragment; on the root screen it goes to onDoubleBackPressed.
	 */
	@Override
	public void onBackPressed() {
		// With two stacked fragments, two presses remove them newest first, and a third press
		// reaches onDoubleBackPressed.
		if (!_Fragments.isEmpty())
			removeFragment(_Fragments.peek());
		else
			onDoubleBackPressed();
	}

	/**
	 * As it stands it hands straight to the platform's back handling.
	 */
	public void onDoubleBackPressed() {
		superOnBackPressed();
	}

	/**
	 * Lets subclasses reach FragmentActivity's back handling, skipping the stack logic in
	 * onBackPressed, even after overriding it.
	 */
	protected void superOnBackPressed() {
		super.onBackPressed();
	}

	protected Fragment getVisibleFragment() {
		return _Fragments.isEmpty() ? _RootFragment : _Fragments.peek();
	}

	protected void hideSoftKeyboard() {
		Utils.hideSoftKeyboard(this);
	}

	public void showMessage(String message) {
		Utils.showMessage(message, this);
	}

	public void showMessageBox(String text, String title, OnOkDialogListener ok) {
		Utils.showMessageBox(text, title, ok, this);
	}

	protected boolean hasPermission(String permission) {
		return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Asks for storage when it is not granted yet; once it is, _DoAfterCheckPermission runs.
	 */
	protected void checkAllPermissions() {
		// The callback runs here only when the check returns true; otherwise it is left to
		// onRequestPermissionsResult.
		if (ConfigurationUtils.isStoragePermissionGranted(this) && _DoAfterCheckPermission != null)
			_DoAfterCheckPermission.PermissionIsOk();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// One denial ends it without a callback: {GRANTED, DENIED} returns at the second entry. An
		// empty result array also gives no callback, because of the length test below.
		for (int result : grantResults)
			if (result != PackageManager.PERMISSION_GRANTED)
				return;
		if (grantResults.length > 0 && _DoAfterCheckPermission != null)
			_DoAfterCheckPermission.PermissionIsOk();
	}
}
