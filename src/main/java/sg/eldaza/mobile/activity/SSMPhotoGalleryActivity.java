/*
 * Shows the photos from the "photos" JSON extra as a grid of thumbnails whose column width is a
 * quarter of the screen width. setViews hides the header's last-seen text and agent photo, sets
 * the title, and builds the adapter and grid. Tapping a cell opens SSMPhotoBigActivity at that
 * index, passing the name and the whole list re-serialized as JSON.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SSMPhotoGalleryAdapter;
import sg.eldaza.mobile.domain.PhotoPO;

public class SSMPhotoGalleryActivity extends BaseActivity {
	private String name;
	private ArrayList<PhotoPO> photos;
    private JSONObject jsonListingSource;
       
    private Context context=this;
    
    private GridView gridView;
    private SSMPhotoGalleryAdapter customGridAdapter;
    private int widthColumn;
    private TextView textViewTitle;
	@Override
	void getParametersFromIntent() {
		this.name = getIntent().getStringExtra("name");
		// The JSON is parsed as a List<PhotoPO>, and the result is stored in an ArrayList field.
		this.photos =  new Gson().fromJson(getIntent().getStringExtra("photos"),new TypeToken<List<PhotoPO>>(){}.getType());
	};

	@Override
	void setViews() {
		
		textViewTitle = (TextView) findViewById(R.id.titleTextView);
        textViewTitle.setText("Media");
        
        TextView lastSeen=(TextView)findViewById(R.id.textView_ssmMessageLastSeen);
        lastSeen.setVisibility(View.GONE);
        ImageView imageAgentPhoto=(ImageView)findViewById(R.id.imageView_ssmAgentPhoto);
        imageAgentPhoto.setVisibility(View.GONE);
        
        
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Width in pixels of the default display; on a 1080-pixel-wide screen each column is 270
		// pixels.
		int width = size.x;

		// Four columns across the screen
		widthColumn=width/4;
		gridView = (GridView) findViewById(R.id.gridview_ssm_photos);
        // The adapter receives the same column width as the grid, so it can size each thumbnail to
        // fit its cell.
        customGridAdapter = new SSMPhotoGalleryAdapter(this, R.layout.ssm_photo_grid_row, photos, widthColumn);       
        gridView.setAdapter(customGridAdapter);	
        gridView.setColumnWidth(widthColumn);	
        setOnClickListener();
		
	}
	
    private void setOnClickListener(){
	        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	            	// Taps are ignored when the list is empty. The grid position becomes the
	            	// string "position" extra that the big-photo screen parses back to an int.
	            	if(photos.size()!=0){
	            		Intent intent = new Intent(SSMPhotoGalleryActivity.this, SSMPhotoBigActivity.class);
	            		intent.putExtra("position", Integer.toString(position));
	            		intent.putExtra("name", name);
	            		intent.putExtra("photos", new Gson().toJson(photos));
	            		startActivity(intent);	            		
	            	}
	            }
	        });
	}

    
	
	@Override
	int getRootLayout() {
		return R.layout.ssm_photo_gallery;
	}
}
