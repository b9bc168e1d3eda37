/*
 * Lets the user pick a reading font, a text size and a notification sound. Loading reads the saved
 * font and size, or falls back to defaults, and styles every text view in the layout. The spinner
 * and seek bar update _defaultFontName, _defaultFontIndex and _defaultFontSize and refresh the
 * preview labels. Save persists these fields, leaves the screen, posts didSettingsUpdated and
 * calls _OnOk. Restore resets the fields to the defaults. The sound dialog plays each tapped sound
 * and stores the last choice when it closes.
 */
package com.elvodor.tabs;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welrivo.UI.widget.dialog.OnOkDialogListener;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.database.SettingsManager;
import com.welrivo.utils.database.StorableObject;
import com.elvodor.BaseActivity;
import com.elvodor.R;
import com.elvodor.components.DiscreteSeekBar;
import com.elvodor.data.NotificationSoundController;
import com.elvodor.data.NotificationSoundInfo;
import com.elvodor.data.SmalTableController;
import com.elvodor.utils.MaterialDialogUtils;
import com.elvodor.utils.NotificationCenter;
import com.elvodor.utils.Utils;

import java.util.Vector;

@SuppressLint("ValidFragment")
public class SettingsFragment extends BaseFragment implements Spinner.OnItemSelectedListener, DiscreteSeekBar.OnProgressChangeListener
{
	/**
	 * When set, this is called with a null dialog after a save.
	 */
	public OnOkDialogListener _OnOk;
	private TextView lblSampleText;
	private TextView selectNotificationSound;
	private DiscreteSeekBar pbFontSize;
	private Spinner spFonts;
	private TextView lblCurrentFontSize;
	private TextView lblCurrentFont;
	private View btnRestore;

	private String _defaultFontName;
	private int _defaultFontSize;
	private int _defaultFontIndex;
	/**
	 * This is -1 while the dialog has no choice yet. Otherwise it is an index into the dialog's
	 * items.
	 */
	private int selectedNotificationSound;

	/**
	 * At most one preview player exists. It is released before a replacement is made and when the
	 * dialog is dismissed.
	 */
	private MediaPlayer mp;

	public SettingsFragment()
	{

	}

	public SettingsFragment(BaseActivity mainPage)
	{
		super(mainPage, R.layout.fragment_settings);
	}

	@Override
	protected void loadViews(View v)
	{
		// A non-positive value means nothing was stored, so the size is computed as the text-size
		// factor times START_SIZE.
		_defaultFontSize = SettingsManager.getInstance(_MainPage).getIntegerValue("DEFAULT_TEXT_SIZE");
		if (_defaultFontSize <= 0)
			_defaultFontSize = (int) (ConfigurationUtils.getTextSizeDiferent(_MainPage) * ConfigurationUtils.START_SIZE);

		_defaultFontName = SettingsManager.getInstance(_MainPage).getStringValue("DEFAULT_TEXT_FONT");
		if (_defaultFontName == null || _defaultFontName.length() <= 0)
			_defaultFontName = "font/font2.ttf";

		// Every text view in the layout gets the label font at fontSize. Views tagged "i" instead
		// get the icon font.
		initTypefacesAndSize((ViewGroup) v, ConfigurationUtils.getLabelFont2(_MainPage), fontSize, Utils.getIconFont(_MainPage));

		btnRestore = v.findViewById(R.id.btnRestore);
		btnRestore.setOnClickListener(btnRestore_click);

		lblSampleText = (TextView) v.findViewById(R.id.lblSampleText);

		selectNotificationSound = (TextView) v.findViewById(R.id.selectNotificationSound);

		pbFontSize = (DiscreteSeekBar) v.findViewById(R.id.pbFontSize);
		pbFontSize.setOnProgressChangeListener(this);

		spFonts = (Spinner) v.findViewById(R.id.spFonts);

		lblCurrentFontSize = (TextView) v.findViewById(R.id.lblCurrentFontSize);
		lblCurrentFont = (TextView) v.findViewById(R.id.lblCurrentFont);

		selectNotificationSound.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				showNotificationsDialog();
			}
		});

		// If no entry matches the saved name, _defaultFontIndex keeps its earlier value, which is
		// 0 on first load.
		for (int i = 0; i < SmalTableController._FONTS_NAME.length; i++)
		{
			if (SmalTableController._FONTS_NAME[i].compareTo(_defaultFontName) == 0)
			{
				_defaultFontIndex = i;
				break;
			}
		}

		// The adapter overrides both the closed spinner and the dropdown rows so they use the
		// label font at fontSize. Dropdown text is forced to black.
		spFonts.setAdapter(new ArrayAdapter(_MainPage, android.R.layout.simple_list_item_1, SmalTableController._FONTS_TITLE)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				TextView tv = (TextView) super.getView(position, convertView, parent);
				tv.setTypeface(ConfigurationUtils.getLabelFont2(_MainPage));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
				return tv;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent)
			{
				TextView tv = (TextView) super.getView(position, convertView, parent);
				tv.setTypeface(ConfigurationUtils.getLabelFont2(_MainPage));
				tv.setTextColor(Color.BLACK);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
				return tv;
			}
		});
		spFonts.setOnItemSelectedListener(this);
		spFonts.setSelection(_defaultFontIndex);
		pbFontSize.setProgress(_defaultFontSize);

		v.findViewById(R.id.btnSave).setOnClickListener(btnSave_click);

		// The listeners are called directly so the labels and the sample reflect the loaded values
		// without relying on the widgets to fire callbacks.
		onItemSelected(null, null, _defaultFontIndex, 0);
		onProgressChanged(pbFontSize, _defaultFontSize, false);

		// A null title leaves the label as the layout sets it. An empty title shows the default
		// prompt. Any other title is shown after a fixed prefix.
		String title = ConfigurationUtils.getSharedPreferenceValue(_MainPage, "SELECTED_NOTIFICATION_SOUND_TITLE");
		if (title != null)
		{
			title = title.length() == 0 ? getString(R.string.select_notification_sound) : "عنوان صوت اعلان: " + title;
			selectNotificationSound.setText(title);
		}
	}

	private void showNotificationsDialog()
	{
		// The sound list is loaded fresh each time the dialog opens.
		final Vector<StorableObject> items = new NotificationSoundController(_MainPage).getItems("");
		// Resetting here means closing the dialog without a tap saves nothing.
		selectedNotificationSound = -1;
		// The keys follow the order of the items, so a tapped index picks the matching item.
		String[] keys = new String[items.size()];
		int i = 0;
		for (StorableObject item : items)
			keys[i++] = ((NotificationSoundInfo) item)._title;
		MaterialDialogUtils.showSingleChoiceListDialog(_MainPage, "انتخاب صوت اعلان", keys, new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if (mp != null)
				{
					mp.stop();
					mp.release();
					mp = null;
				}
				// The index is the last row tapped; dismissing without a choice keeps the saved sound.
				if (selectedNotificationSound < 0)
					return;
				selectNotificationSound.setText("عنوان صوت اعلان: " + ((NotificationSoundInfo) items.get(selectedNotificationSound))._title);
				// The sound id goes to SettingsManager, while the title goes to shared
				// preferences, which loadViews reads back for the label.
				SettingsManager.getInstance(_MainPage).saveString("SELECTED_NOTIFICATION_SOUND", ((NotificationSoundInfo) items.get(selectedNotificationSound))._id);
				ConfigurationUtils.setSharedPreferenceValue(_MainPage, "SELECTED_NOTIFICATION_SOUND_TITLE", ((NotificationSoundInfo) items.get(selectedNotificationSound))._title);
			}
		}, new MaterialDialog.ListCallbackSingleChoice()
		{
			@Override
			public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text)
			{
				// Stopping the previous preview keeps successive taps from playing over one
				// another.
				if (mp != null)
				{
					mp.stop();
					mp.release();
					mp = null;
				}
				selectedNotificationSound = which;
				NotificationSoundInfo info = (NotificationSoundInfo) items.get(which);
				// The file path is the notification sound directory joined directly to the item's
				// sound name.
				String path = Utils.getNotificationSoundDir(_MainPage) + info._sound;
				// MediaPlayer.create returns null if the file cannot be opened.
				mp = MediaPlayer.create(_MainPage, Uri.parse(path));
				if (mp != null)
					mp.start();
				return true;
			}
		});
	}

	// views tagged "i" get the icon font at a larger size
	private void initTypefacesAndSize(ViewGroup parent, Typeface typeface2, float size, Typeface iconFont)
	{
		// Containers are checked before text views, so nested groups are walked recursively.
		// TextView subclasses such as buttons are styled too. For example, size 40 gives icons 1.5
		// * 40 = 60 px.
		int count = parent.getChildCount();
		for (int i = 0; i < count; i++)
		{
			View child = parent.getChildAt(i);
			if (ViewGroup.class.isAssignableFrom(child.getClass()))
				initTypefacesAndSize((ViewGroup) child, typeface2, size, iconFont);
			else if (TextView.class.isAssignableFrom(child.getClass()))
			{
				if (child.getTag() != null && child.getTag().toString().compareTo("i") == 0)
				{
					((TextView) child).setTypeface(iconFont);
					((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.5f * size);
				}
				else
				{
					((TextView) child).setTypeface(typeface2);
					((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
				}
			}
		}
	}

	private View.OnClickListener btnSave_click = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			SettingsManager sm = SettingsManager.getInstance(_MainPage);
			sm.saveString("DEFAULT_TEXT_FONT", _defaultFontName);
			sm.saveString("DEFAULT_TEXT_SIZE", String.valueOf(_defaultFontSize));
			_MainPage.showMessage(_MainPage.getString(R.string.save_successfully));
			_MainPage.onBackPressed();
			// The notification is posted after onBackPressed, with a one-element array as its
			// arguments.
			NotificationCenter.getInstance().postNotificationNameInternal(NotificationCenter.didSettingsUpdated, false, new Object[1]);
			if (_OnOk != null)
				_OnOk.onOkClick(null);
		}
	};

	private View.OnClickListener btnRestore_click = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// These defaults are the same ones loadViews uses when nothing is saved.
			_defaultFontSize = (int) (ConfigurationUtils.getTextSizeDiferent(_MainPage) * ConfigurationUtils.START_SIZE);
			_defaultFontName = "font/font2.ttf";
			for (int i = 0; i < SmalTableController._FONTS_NAME.length; i++)
			{
				if (SmalTableController._FONTS_NAME[i].compareTo(_defaultFontName) == 0)
				{
					_defaultFontIndex = i;
					break;
				}
			}
			spFonts.setSelection(_defaultFontIndex);
			pbFontSize.setProgress(_defaultFontSize);

			onItemSelected(null, null, _defaultFontIndex, 0);
			onProgressChanged(pbFontSize, _defaultFontSize, false);
		}
	};

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
	{
		// Only the position is used, which lets loadViews and Restore call this with null views.
		// The preview font is loaded from assets by its path in _FONTS_NAME.
		_defaultFontIndex = i;
		_defaultFontName = SmalTableController._FONTS_NAME[i];
		lblCurrentFont.setText(_MainPage.getString(R.string.current_font) + SmalTableController._FONTS_TITLE[i]);
		lblSampleText.setTypeface(Typeface.createFromAsset(_MainPage.getAssets(), SmalTableController._FONTS_NAME[i]));
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView)
	{

	}

	@Override
	public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser)
	{
		// The size is a pixel value. The seek bar, loadViews and Restore all update it through
		// this method.
		_defaultFontSize = value;
		lblCurrentFontSize.setText(_MainPage.getString(R.string.current_font_size) + value);
		lblSampleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, _defaultFontSize);
	}

	@Override
	public void onStartTrackingTouch(DiscreteSeekBar seekBar)
	{

	}

	@Override
	public void onStopTrackingTouch(DiscreteSeekBar seekBar)
	{

	}
}
