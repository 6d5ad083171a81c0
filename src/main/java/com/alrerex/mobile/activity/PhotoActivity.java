/*
 * Shows the pictures on external storage as a list: folders holding a picture at any depth come
 * first, then loose picture files, each group ordered by name. onCreate binds the views, then a
 * worker thread posts one message whose handler sets up the image loader and fills the list on the
 * thread that owns the handler. filePathList is shared by sortFiles, which rebuilds it, and the
 * adapter, which holds the same list object. Tapping a row or the right arrow opens
 * SelectImgGridViewActivity and passes on the type extra.
 */
package com.alrerex.mobile.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.util.FileUtil;
import com.alrerex.mobile.util.imageTool;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhotoActivity extends LxBaseActivity {
	private MyAdapter adapter;
	private ListView listView;
	private List<File> filePathList;
	/**
	 * Listed here at construction and again in initview; listFiles gives null for an unreadable
	 * directory.
	 */
	private File[] files = Environment.getExternalStorageDirectory().listFiles();
	/**
	 * Read from the launching intent in initData, so it stays null until the handler message has
	 * run.
	 */
	String type;
	private TextView file_nameTv;
	private ImageView imageView;
	private ImageView back;
	List<String> imageList = new ArrayList<String>();
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			initImageLoader();
			initData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_layout);
		initview();
		// The thread only posts message 0; loading and sorting happen afterwards in handleMessage,
		// once onCreate has returned.
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * Uses the small default avatar while loading, for an empty URI and on failure, caches in
	 * memory and on disc with MD5 file names, and serves the newest request first at below-normal
	 * thread priority.
	 */
	private void initImageLoader() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar_small).showImageForEmptyUri(R.drawable.default_avatar_small)
				.showImageOnFail(R.drawable.default_avatar_small).cacheInMemory(true).cacheOnDisc(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(defaultOptions)
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	private void initData() {
		type = getIntent().getStringExtra("type");
		// Needs filePathList from initview, because sortFiles clears and refills it.
		sortFiles(files);
		adapter = new MyAdapter();
		// The adapter keeps a reference to filePathList itself, not a copy.
		adapter.setList(filePathList);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	/**
	 * 按照名称排序，文件夹优先，如果同为文件夹(文件)，则按照名称排序
	 * 
	 * @param files
	 */
	private void sortFiles(File[] files) {
		List<File> fileList = new ArrayList<File>();
		List<File> directList = new ArrayList<File>();

		// Cleared first so that a second call does not append duplicates.
		filePathList.clear();
		// Unreadable storage lists nothing.
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];

			// A folder is kept only if hasPicture finds a picture somewhere beneath it; unreadable
			// entries are dropped.
			if (file.isDirectory() && file.canRead()) { // 是目录
				if (hasPicture(file)) {
					directList.add(file);
				}
			} else if (file.isFile() && file.canRead() && isPicture(file)) { // 是图片
				fileList.add(file);

			}
		}

		/**
		 * 排序，文件夹排在文件的前面
		 */
		Collections.sort(directList, new Comparator<File>() {
			@Override
			public int compare(File object1, File object2) {
				String str1 = object1.getName();
				String str2 = object2.getName();
				// Compares names by character code, so case matters: "Zoo" sorts before "apple".
				return str1.compareTo(str2);
			}
		});

		Collections.sort(fileList, new Comparator<File>() {
			@Override
			public int compare(File object1, File object2) {
				String str1 = object1.getName();
				String str2 = object2.getName();
				return str1.compareTo(str2);
			}
		});
		// Folders are appended before files, which gives the folders-first order.
		filePathList.addAll(directList);
		filePathList.addAll(fileList);
	}

	/**
	 * 判断文件夹里面是否存在照片 true 存在图片 files 文件夹 递归所以文件夹 listfiles
	 */
	private boolean hasPicture(File file) {
		// Searches depth first and returns at the first picture found; an empty folder, or one
		// whose listing gives null, counts as having none.
		File[] files = file.listFiles();
		if (files != null && files.length > 0) {
			for (File f : files) {
				if (f.isDirectory() ? hasPicture(f) : isPicture(f)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * 判断是否为图片
	 * 
	 * @param file
	 * @return
	 */
	private boolean isPicture(File file) {
		boolean flag = false;
		// The extension is what follows the last dot, so "a.b.png" gives "png"; a name with no dot
		// is never a picture.
		int start = file.getName().lastIndexOf(".");
		int end = file.getName().length();
		if (start != -1) {
			String indexName = file.getName().substring(start + 1, end);
			flag = inIndexs(indexName);
		} else {
			Log.i("myTag", "");
		}

		return flag;
	}

	/**
	 * 判断扩展名是否为图片格式
	 * 
	 * @param index
	 * @return
	 */
	private boolean inIndexs(String index) {
		boolean flag = false;

		for (String str : FileUtil.indexs) {
			// Uses equals, so the match is exact and case-sensitive against each entry of
			// FileUtil.indexs.
			if (index.equals(str)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	private void initview() {
		// Must exist before initData runs, since sortFiles clears this list.
		filePathList = new ArrayList<File>();
		files = Environment.getExternalStorageDirectory().listFiles();
		listView = (ListView) findViewById(R.id.photo_listview);
		file_nameTv = (TextView) findViewById(R.id.whisper_mainactivity_top_center_tv);

		imageView = (ImageView) findViewById(R.id.whisper_mainactivity_top_right_iv);
		imageView.setImageResource(R.drawable.tringt__arrow);

		back = (ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv);
		back.setImageResource(R.drawable.tleft);

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the grid with only the type extra, without a title or path list.
				Intent intent = new Intent(PhotoActivity.this, SelectImgGridViewActivity.class);
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		initImageLoader();
	}

	/**
	 * Rows are the shared File list; before setList it is empty, so getCount is 0.
	 */
	public class MyAdapter extends BaseAdapter {
		Bitmap bm = null;
		ContentResolver resolver = getContentResolver();
		List<File> list = new ArrayList<File>();

		public void setList(List<File> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			// Inflates a row only when no recycled view is offered, keeping its views in a
			// ViewHolder tag so reused rows skip findViewById.
			if (converView == null) {
				viewHolder = new ViewHolder();
				converView = getLayoutInflater().inflate(R.layout.select_img_item_layout, parent, false);
				viewHolder.imageView = (ImageView) converView.findViewById(R.id.imgIv);
				viewHolder.textView = (TextView) converView.findViewById(R.id.imgNameTv);
				viewHolder.countTv = (TextView) converView.findViewById(R.id.imgCountTv);
				converView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) converView.getTag();
			}
			File file = list.get(position);
			viewHolder.textView.setText(list.get(position).getName());
			// Every bound row sets the title bar to the name of the first entry.
			file_nameTv.setText(list.get(0).getName());
			ArrayList<String> pathlList = null;
			pathlList = FileUtil.FindFiles(getApplicationContext(), file.getPath());
			// A folder whose pictures all lie in its subfolders (DCIM/Camera) lists none itself.
			if (file.isDirectory() && !pathlList.isEmpty()) {
				// A folder shows how many paths FindFiles returned and a thumbnail of the first
				// one; a file shows its own thumbnail.
				String myJpgPath = pathlList.get(0);
				viewHolder.countTv.setText(pathlList.size() + "");
				viewHolder.imageView.setImageBitmap(imageTool.saveBefore(myJpgPath));
			} else if (file.isFile()) {
				file.getPath();
				viewHolder.imageView.setImageBitmap(imageTool.saveBefore(file.getPath()));
			}

			// A click looks up the paths again for the clicked entry and passes them with its name
			// and the type to the grid.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(PhotoActivity.this, SelectImgGridViewActivity.class);
					ArrayList<String> pathlList = FileUtil.FindFiles(getApplicationContext(), list.get(position).getPath());
					intent.putExtra("title", list.get(position).getName());
					intent.putExtra("bitmapList", pathlList);
					intent.putExtra("type", type);
					startActivity(intent);
				}
			});

			return converView;
		}

		class ViewHolder {
			public ImageView imageView;
			public TextView countTv;
			public TextView textView;

		}
	}

	/**
	 * Decodes at a quarter of the pixels, e.g. a 4000x3000 image becomes 2000x1500; decodeFile
	 * returns null if the file cannot be decoded.
	 */
	public Bitmap changBitmap(String path) {

		Bitmap bm = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2; // 宽高设为原来的二分之一
		bm = BitmapFactory.decodeFile(path, options);

		return bm;
	}

}
