/*
 * Shows five package images, each tied to a level code from 101 to 105. On a tap it reads the
 * comma-separated "levels" shared preference. It opens LessonListFragment for that code only when
 * the code appears in the list; otherwise it shows a contact-the-admin message and stops.
 */
package com.elvodor.tabs;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;

import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.string.StringUtils;
import com.elvodor.BaseActivity;
import com.elvodor.MainActivity;
import com.elvodor.R;
import com.elvodor.utils.Utils;

@SuppressLint({ "NewApi", "ValidFragment" })
public class NewLessonFragment extends BaseFragment implements View.OnClickListener {
	ImageView ept,msrt,konkur,mhle,vocab;

	public NewLessonFragment() {
		this(MainActivity._instance);
	}
	
	public NewLessonFragment(BaseActivity _MainPage) {
		super(_MainPage, R.layout.fragment_new_lesson);
	}

	@Override
	protected void loadViews(View view) {
		ept=(ImageView) view.findViewById(R.id.ept);
		msrt=(ImageView) view.findViewById(R.id.msrt);
		konkur=(ImageView) view.findViewById(R.id.konkur);
		mhle=(ImageView) view.findViewById(R.id.mhle);
		vocab=(ImageView) view.findViewById(R.id.vocab);
		ept.setOnClickListener(this);
		msrt.setOnClickListener(this);
		konkur.setOnClickListener(this);
		mhle.setOnClickListener(this);
		vocab.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The preference is read on every click, so changes to it apply without reloading the
		// screen.
		String levels = ConfigurationUtils.getSharedPreferenceValue(_MainPage, "levels");
		// Each branch returns after a failed check; at most one id matches, so at most one
		// fragment is added.
		if(v.getId()==R.id.ept) {
			if(!hasBoughtAndSelect(levels,"101","101")){
				Utils.showMessage("جهت دسترسی به این پکیج با مدیریت تماس بگیرید.", _MainPage);
				return;
			}
			_MainPage.addFragment(new LessonListFragment(_MainPage, 101), "EPT");
		}
		if(v.getId()==R.id.msrt) {
			if(!hasBoughtAndSelect(levels,"102","102")){
				Utils.showMessage("جهت دسترسی به این پکیج با مدیریت تماس بگیرید.", _MainPage);
				return;
			}
			_MainPage.addFragment(new LessonListFragment(_MainPage, 102), "MSRT");
		}
		if(v.getId()==R.id.konkur) {
			if(!hasBoughtAndSelect(levels,"103","103")){
				Utils.showMessage("جهت دسترسی به این پکیج با مدیریت تماس بگیرید.", _MainPage);
				return;
			}
			_MainPage.addFragment(new LessonListFragment(_MainPage, 103), "کنکور");
		}
		if(v.getId()==R.id.mhle) {
			if(!hasBoughtAndSelect(levels,"104","104")){
				Utils.showMessage("جهت دسترسی به این پکیج با مدیریت تماس بگیرید.", _MainPage);
				return;
			}
			_MainPage.addFragment(new LessonListFragment(_MainPage, 104), "MHLE");
		}
		if(v.getId()==R.id.vocab) {
			if(!hasBoughtAndSelect(levels,"105","105")){
				Utils.showMessage("جهت دسترسی به این پکیج با مدیریت تماس بگیرید.", _MainPage);
				return;
			}
			_MainPage.addFragment(new LessonListFragment(_MainPage, 105), "VOCAB");
		}
	}

	// True only if selectedLevel is in both comma-separated lists.
	private boolean hasBoughtAndSelect(String levels, String p,String selectedLevel){
		// Every caller passes the same code as p and selectedLevel, so the second loop always
		// succeeds and the result depends only on levels. For example, levels "101,104" gives true
		// for "104" and false for "103". A null or empty levels value returns false.
		boolean check=false;
		if(levels!=null&&levels.length()>0){
			String[] levelArray=StringUtils.Split(levels, ",");
			for (String s: levelArray)
			{
				// The comparison is exact string equality on each piece returned by
				// StringUtils.Split.
				if(s.compareTo(selectedLevel)==0){
					check=true;
					break;
				}
			}
			if(check){
				String[] pArray=StringUtils.Split(p, ",");
				for (String s: pArray)
				{
					if(s.compareTo(selectedLevel)==0){
						return true;
					}
				}
				return false;
			}
			return check;
		}else
			return false;
	}
}
