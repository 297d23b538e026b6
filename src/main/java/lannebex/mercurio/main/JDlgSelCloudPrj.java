/*
 * Shows the cloud projects passed in the "vCloudPrjs" extra, one row per project with the name and
 * creator on two lines. Tapping a row returns that project's id and name with RESULT_OK. Back is
 * blocked with a toast, so the screen closes only through a selection.
 */
package lannebex.mercurio.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.wrapper.StructCloudPrj;

public class JDlgSelCloudPrj extends ActionBarActivity
{
	private StructCloudPrj cloudProjects[];

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.mer_activity_mercurio_selcloudprj );
		ListView  listView = (ListView) findViewById( R.id.selcloudprj_listPrjs );
		ArrayAdapter<String> adapter = new ArrayAdapter<String>( this, R.layout.lbs_listrow_btdevices_table );
		listView.setAdapter( adapter );

		// The array is built from the intent extras. Each element is cast to StructCloudPrj, so
		// the extra must hold only that type.
		if( cloudProjects == null )
		{
			Bundle b = getIntent().getExtras();
			Parcelable lista[] = b.getParcelableArray( "vCloudPrjs" );
			cloudProjects = new StructCloudPrj[lista.length];
			for( int i = 0; i < lista.length; i++ )
				cloudProjects[ i ] = (StructCloudPrj) lista[i];
		}

		// Rinnovo tutto
		for( StructCloudPrj c : cloudProjects )
			adapter.add( c.m_sName + "\n" + c.m_sCreatorDid );
        listView.setOnItemClickListener( itemClickListener );
	}

	@Override
	public void onSaveInstanceState( Bundle savedInstanceState )
	{
		// Nothing extra is saved; on recreation the list is rebuilt from the intent.
		super.onSaveInstanceState( savedInstanceState );
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			CustomToast.makeErrorTextToast( this, "Selezionare un progetto", Toast.LENGTH_LONG ).show();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick( AdapterView<?> arg0, View v, int index, long arg3 )
		{
			// The bounds check ignores any index outside the array.
			if( (index >= 0) && (index < cloudProjects.length) )
			{
				StructCloudPrj c = cloudProjects[index];
				Intent intent = new Intent();

				// The caller reads the id as "iCloudId" and the name as "sCloudName".
				intent.putExtra( "iCloudId", c.m_iId );
				intent.putExtra( "sCloudName", c.m_sName );
				
				JDlgSelCloudPrj.this.setResult( Activity.RESULT_OK, intent );
				JDlgSelCloudPrj.this.finish();
			}
		}
	};
}
