/*
 * Shows an options screen as a list of icon, title and subtitle rows and opens the matching
 * settings screen or native cloud action when a row is tapped. OptionAdapter builds the rows from
 * three parallel arrays, choosing a five-row set or a three-row set by NativeLibGdk0lang.IsModIta,
 * and tags each row view with its title string id. The click listener reads that tag and switches
 * on it to pick the action. The back key closes the screen with RESULT_CANCELED.
 */
package lannebex.mercurio.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.libcad.JDlgCADOptions;
import lannebex.mercurio.libcommonbase.JDlgArOptions;
import lannebex.mercurio.libcommonbase.JDlgCheckDupPntsOptions;
import lannebex.mercurio.libcommonbase.JDlgDisplayOptions;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;

@SuppressLint("SimpleDateFormat")
public class OptionActivity extends ActionBarActivity {
	LinearLayout mainView;

	/* MENU OPZIONI */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tag is the title string resource id set in getView; a row without a tag, or with
			// an id not among the cases below, does nothing.
			final Object tag = view.getTag();
			if (tag != null) {
				Intent intent = null;
				final int tagval = ((Integer) tag);
				switch (tagval) {
					case R.string.data_display_options_menu:
						intent = new Intent(view.getContext(), JDlgDisplayOptions.class);
						startActivity(intent);
						break;
					case R.string.data_cloud_options_menu:
						// Cloud options are handled by the native layer instead of by an Activity.
						NativeLibGmw2dtgn.CCloudManager_ShowOptions();
						break;
					case R.string.data_cad_options_menu:
						intent = new Intent(view.getContext(), JDlgCADOptions.class);
						startActivity(intent);
						break;
					case R.string.data_ar_options_menu:
						intent = new Intent(view.getContext(), JDlgArOptions.class);
						startActivity(intent);
						break;
					case R.string.data_nomidup_options_menu:
						intent = new Intent(view.getContext(), JDlgCheckDupPntsOptions.class);
						startActivity(intent);
						break;
					case R.string.MainMenu_Cloud_RegisterOpt:
						checkCloudAccount();
						break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mer_activity_options);
		setTitle(R.string.app_name);
		invalidateOptionsMenu();
		mainView = (LinearLayout) findViewById(R.id.ListMainView);
		// Passing false installs the adapter only if mainView carries no tag yet.
		refreshOptions(false);
	}

	private void refreshOptions(boolean cofirmDelete) {
		// The adapter is built when mainView has no tag or when the flag is true; otherwise the
		// existing list is kept.
		Integer lbTag = (Integer) mainView.getTag();
		if (lbTag == null || cofirmDelete) {
			ListView listview = (ListView) findViewById(R.id.ListIconView);
			listview.setAdapter(new OptionAdapter(this));
			listview.setOnItemClickListener(itemClickListener);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			// Sets RESULT_CANCELED with an empty Intent before finishing; returning false leaves
			// the key event unconsumed.
			setResult(RESULT_CANCELED, data);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/* ADATTATORE PER GLI ELEMENTI DEL MENU OPZIONI */
	public class OptionAdapter extends BaseAdapter {
		private Context context;
		private Integer[] icons;
		private Integer[] titles;
		private Integer[] subtitles;

		/**
		 * The arrays are parallel: index i of icons, titles and subtitles describes row i, so they
		 * need equal length and matching order, since itemCount uses icons.length alone.
		 */
		public OptionAdapter(Context context) {
			this.context = context;
			if (NativeLibGdk0lang.IsModIta()) {
				this.icons = new Integer[] {
					R.drawable.mer_cloud,
					R.drawable.mer_opt_cloud,
					R.drawable.mer_opt_cad,
					R.drawable.mer_opt_duppnt,
					R.drawable.lbs_armarker_red };
				this.titles = new Integer[] {
					R.string.MainMenu_Cloud_RegisterOpt,
					R.string.data_cloud_options_menu,
					R.string.data_cad_options_menu,
					R.string.data_nomidup_options_menu,
					R.string.data_ar_options_menu };
                // The first subtitle is chosen once, when the adapter is built: a set device id
                // gives the register text, otherwise the cloud alert title. It changes only when
                // refreshOptions builds a new adapter.
                this.subtitles = new Integer[] {
						NativeLibGmw2dtgn.CCloudManager_IsDevIdSet() ?
								R.string.SubTextCloudRegister :
								R.string.AlertMsgCloud_title,
						R.string.data_cloud_options_submenu,
						R.string.data_cad_options_submenu,
                        R.string.data_nomidup_options_submenu,
                        R.string.data_ar_options_submenu };
			} else {
				this.icons = new Integer[] {
					R.drawable.mer_opt_cad,
					R.drawable.mer_opt_duppnt,
					R.drawable.lbs_armarker_red};
				this.titles = new Integer[] {
					R.string.data_cad_options_menu,
					R.string.data_nomidup_options_menu,
					R.string.data_ar_options_menu};
                this.subtitles = new Integer[] {
						R.string.data_cad_options_submenu,
                        R.string.data_nomidup_options_submenu,
                        R.string.data_ar_options_submenu };
			}
		}
		
		@Override
		public int getCount() {
			return itemCount();						
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row id is its icon drawable id rather than its position; the icons in each set
			// are distinct, so ids do not collide.
			return getIcon(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Reuses a recycled row view when the ListView supplies one and inflates a new one
			// otherwise.
			if (v == null) {
                v = getLayoutInflater().inflate(R.layout.mer_option_list, parent, false);
			}
			((TextView)v.findViewById(R.id.menuoption_text)).setText(getTitle(position));
			((TextView)v.findViewById(R.id.menuoption_subtext)).setText(getSubtitle(position));
			((ImageView)v.findViewById(R.id.menuoption_image)).setImageResource(getIcon(position));
			// The title id stored here is what itemClickListener switches on, so the titles array
			// and the switch cases must use the same string ids.
			v.setTag( getTitle(position));
			return v;
		}
		
		/*
		 * Calcola il numero di voci nella lista
		 * 
		 * @return			Il numero di voci nella lista
		 */
		public int itemCount() {
			return icons.length;
		}
			
		/*
		 * Restituisce il titolo dell'elemento specificato
		 * 
		 * @param position	La posizione nella lista
		 * @return			Il titolo dell'elemento
		 */
		public int getTitle(int position) {
			return titles[position];
		}
		
		/**
		 * Returns the subtitle string resource id for a row; like getTitle, it throws
		 * ArrayIndexOutOfBoundsException for a position outside 0 to itemCount() - 1.
		 */
		public int getSubtitle(int position) {
			return subtitles[position];
		}

		/*
		 * Restituisce l'icona dell'elemento specificato
		 * 
		 * @param position	La posizione nella lista
		 * @return			La rispettiva icona dell'elemento
		 */
		public int getIcon(int position) {
			return icons[position];
		}
	}
}
