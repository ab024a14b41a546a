package sg.eldaza.mobile.activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.videoPO;
import sg.eldaza.mobile.image.ImageLoader;

public class SrxCirclesPostEditListingActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener {

	private interface PageDataViewHandler {

		public void afterPageLoaded();

		public void refreshPage();

		public boolean showNextPageArrow();

		public String validateData();

	}

	private TextView textViewTitle;

	private videoPO video;

	private Button btnEmbed;
	private EditText textViewVideoUrl;

	private BaseAdapter adapterVideos;

	private ListView listViewYouTubeVideo;

	private ImageLoader imageLoader;

	private final List<YouTubeVideo> youtubeVideos;

	private View initialPageVideo() {
		View view = View.inflate(this, R.layout.layout_video, null);

		listViewYouTubeVideo = (ListView)view.findViewById(R.id.listViewYouTubeVideo);

		textViewVideoUrl = ((EditText) view.findViewById(R.id.editTextVideoURL));

		btnEmbed = (Button) view.findViewById(R.id.btnEmbed);

		PageDataViewHandler pageDataViewHandler = new PageDataViewHandler() {

			@Override
			public String validateData() {
				return null;
			}

			public void refreshPage() {

				btnEmbed.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String videoURL = textViewVideoUrl.getText().toString().trim();
						String YOUTUBE_VIDEO_ID_PATTERN = "((?<=(v|V)/)|(?<=be/)|(?<=(\\?|\\&)v=)|(?<=embed/))([\\w-]++)";
						String videoId;

						if(StringUtil.isNullOrEmpty(videoURL) && videoURL.length() <= 0)
							return;

						Pattern pattern = Pattern.compile(YOUTUBE_VIDEO_ID_PATTERN);
						Matcher matcher = pattern.matcher(videoURL);

						if (matcher.find()) {
							videoId = matcher.group();
							if (!StringUtil.isNullOrEmpty(videoId)) {
								getYouTubeURLInfo(videoId, videoURL);
							} else {
								Toast.makeText(SrxCirclesPostEditListingActivity.this, "Invalid URL", Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(SrxCirclesPostEditListingActivity.this, "Invalid URL", Toast.LENGTH_LONG).show();
						}
					}
				});

				// listViewYouTubeVideo
				if (adapterVideos == null) {
					adapterVideos = new SimpleBaseAdapter() {

						@Override
						public View getView(final int position, View convertView, ViewGroup parent) {
							// A recycled row keeps its old state, so every field and visibility
							// below is set on each bind.
							View view = (convertView != null ? convertView : View.inflate(SrxCirclesPostEditListingActivity.this, R.layout.srxcirclesposteditlisting_page6_video_row, null));

							final YouTubeVideo item = youtubeVideos.get(position);

							final TextView textViewTitle = ((TextView) view.findViewById(R.id.textViewTitle));
							textViewTitle.setText(item.getTitle());

							final TextView textViewChannel = ((TextView) view.findViewById(R.id.textViewChannel));
							textViewChannel.setText("by " + item.getUploader());

							final TextView textViewViewsCount = ((TextView) view.findViewById(R.id.textViewViewsCount));
							textViewViewsCount.setText(item.getViewCount() + " views");

							final TextView textViewDuration = ((TextView) view.findViewById(R.id.textViewDuration));
							if (!StringUtil.isNullOrEmpty(item.getDuration())) {
								if (!StringUtil.isNullOrEmpty(getDuration(item.getDuration()))) {
									textViewDuration.setText(getDuration(item.getDuration()));
									textViewDuration.setVisibility(View.VISIBLE);
								} else {
									textViewDuration.setVisibility(View.GONE);
								}
							} else {
								textViewDuration.setVisibility(View.GONE);
							}

							ImageView imgYoutubeVideo = (ImageView) view.findViewById(R.id.imgYoutubeVideo);
							imageLoader.DisplayImage(item.getSqDefault(), imgYoutubeVideo, true);

							Button btnRemoveVideo = (Button) view.findViewById(R.id.btnRemoveVideo);
							// Rows are recycled, so the position is stored again on every bind and
							// read at click time instead of being captured.
							btnRemoveVideo.setTag(position);
							btnRemoveVideo.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Integer tag = (Integer) v.getTag();

									// intValue() selects remove(int index); passing the Integer
									// would call remove(Object) and leave the list unchanged.
									youtubeVideos.remove(tag.intValue());
									textViewVideoUrl.setText("");

									// Rebinding every row also updates the stored positions of the
									// rows after the removed one.
									notifyDataSetChanged();

								}
							});

							// layout_videoPlayer
							FrameLayout frameLayout_Player = (FrameLayout) view.findViewById(R.id.layout_videoPlayer);
							frameLayout_Player.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (!StringUtil.isNullOrEmpty(item.id)) {
										Intent nextActivity = new Intent(SrxCirclesPostEditListingActivity.this, VideoPlayerActivity.class);
										nextActivity.putExtra("videoID", item.id);
										startActivity(nextActivity);
									} else {
										Toast.makeText(SrxCirclesPostEditListingActivity.this, "Invalid Video", Toast.LENGTH_LONG).show();
									}
								}
							});

							return view;
						}

						@Override
						public int getCount() {
							return youtubeVideos.size();
						}
					};

					listViewYouTubeVideo.setAdapter(adapterVideos);
				}

				SrxCirclesPostEditListingActivity.this.refreshRestViewsExceptViewPager();
			}

			public void afterPageLoaded() {
				// Runs first so the embed listener and the list adapter exist before a stored
				// video is looked up.
				refreshPage();

				// Youtube videoId
				if (video != null && !StringUtil.isNullOrEmpty(video.getUrl())) {
					String videoId;
					String YOUTUBE_VIDEO_ID_PATTERN = "((?<=(v|V)/)|(?<=be/)|(?<=(\\?|\\&)v=)|(?<=embed/))([\\w-]++)";

					Pattern pattern = Pattern.compile(YOUTUBE_VIDEO_ID_PATTERN);
					Matcher matcher = pattern.matcher(video.getUrl());

					if (matcher.find()) {
						videoId = matcher.group();
						if (!StringUtil.isNullOrEmpty(videoId)) {
							getYouTubeURLInfo(videoId, video.getUrl());
							// The saved URL is shown in the field only when an id was found in it.
							textViewVideoUrl.setText(video.getUrl());
						} else {
							Toast.makeText(SrxCirclesPostEditListingActivity.this, "Invalid URL", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(SrxCirclesPostEditListingActivity.this, "Invalid URL", Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			public boolean showNextPageArrow() {
				return false;
			}

		};

		// Keeps the handler on the page view under this key so it can be read back from the view.
		view.setTag(R.id.viewPager_pages, pageDataViewHandler);

		return view;
	}

	
}
