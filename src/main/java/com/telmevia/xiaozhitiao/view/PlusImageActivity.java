/*
 * Reads the picture lists from the intent, with any missing list treated as empty, and shows
 * img_list in a ViewPager. The position text and currentPosition are updated from onPageSelected.
 * The delete button asks for confirmation through TipsDialog and then calls deleteCurrent.
 * deleteCurrent removes the picture from img_list and from whichever source list it came from, and
 * records the server position. It then sets the result again, so the caller receives the state
 * after the last deletion.
 */
package com.telmevia.xiaozhitiao.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.telmevia.xiaozhitiao.R;

import java.util.ArrayList;

/**
 * 查看大图: the pictures of "img_list" in a pager, opened at "position". A form passes its local
 * pictures ("mPicList") and server pictures ("mPicUrlList"), img_list being the two in that order,
 * and may delete pictures here; after a deletion the result code 11 carries the remaining lists and
 * "deletePicPositions", the positions in the given mPicUrlList of the server pictures removed.
 * Opened with "fromActivity" = "QuanziXiangqingActivity" the pictures are only shown.
 */
public class PlusImageActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Matches the extras that deleteCurrent puts into the result intent.
     */
    public static final int RESULT_CODE_VIEW_IMG = 11;

    private ImageView backBtn;
    private TextView positionTv, deleteTv;
    private ViewPager viewPager;
    private ImagePagerAdapter adapter;

    private ArrayList<String> imgList;
    private ArrayList<String> mPicList;
    private ArrayList<String> mPicUrlList;
    /** The server pictures as given, so a deleted URL maps back to its first position. */
    private ArrayList<String> firstPicUrlList;
    /**
     * Positions refer to firstPicUrlList and accumulate over every deletion made while this
     * activity lives.
     */
    private final ArrayList<Integer> deletePicPositions = new ArrayList<>();
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_plus_image);

        Intent intent = getIntent();
        imgList = intent.getStringArrayListExtra("img_list");
        if (imgList == null) {
            imgList = new ArrayList<>();
        }
        mPicList = intent.getStringArrayListExtra("mPicList");
        if (mPicList == null) {
            mPicList = new ArrayList<>();
        }
        mPicUrlList = intent.getStringArrayListExtra("mPicUrlList");
        if (mPicUrlList == null) {
            mPicUrlList = new ArrayList<>();
        }
        // This snapshot stays unchanged as mPicUrlList shrinks, so every recorded position refers
        // to the list the caller passed in.
        firstPicUrlList = new ArrayList<>(mPicUrlList);
        currentPosition = intent.getIntExtra("position", 0);
        // A position past the end opens on the last picture, and an empty list opens at 0.
        if (currentPosition >= imgList.size()) {
            currentPosition = Math.max(0, imgList.size() - 1);
        }
        boolean viewOnly = "QuanziXiangqingActivity".equals(intent.getStringExtra("fromActivity"));

        backBtn = findViewById(R.id.back);
        positionTv = findViewById(R.id.position_tv);
        deleteTv = findViewById(R.id.delete_tv);
        viewPager = findViewById(R.id.viewPager);
        backBtn.setOnClickListener(this);
        deleteTv.setOnClickListener(this);
        deleteTv.setVisibility(viewOnly ? View.GONE : View.VISIBLE);

        adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(currentPosition);
        updatePositionText();
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
        } else if (v == deleteTv) {
            // With no pictures there is no current page to delete.
            if (imgList.isEmpty()) {
                return;
            }
            new TipsDialog(this, "提示", "要删除这张图片吗？", new TipsDialog.OnDialogButtonClickListener() {
                @Override
                public void okButtonClick() {
                    deleteCurrent();
                }

                @Override
                public void cancelButtonClick() {
                }
            }).show();
        }
    }

    private void deleteCurrent() {
        int position = viewPager.getCurrentItem();
        // img_list holds the local pictures followed by the server pictures, so one pager position
        // maps into exactly one of the two source lists.
        String removed = imgList.remove(position);
        if (position < mPicList.size()) {
            mPicList.remove(position);
        } else {
            mPicUrlList.remove(position - mPicList.size());
            // Duplicates get distinct positions. For example, with mPicUrlList [u1,u2,u1], the
            // first deletion of u1 records 0, and the second finds 0 already recorded, searches on
            // and records 2.
            int first = firstPicUrlList.indexOf(removed);
            while (first >= 0 && deletePicPositions.contains(first)) {
                first = indexOf(firstPicUrlList, removed, first + 1);
            }
            if (first >= 0) {
                deletePicPositions.add(first);
            }
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("img_list", imgList);
        data.putStringArrayListExtra("mPicList", mPicList);
        data.putStringArrayListExtra("mPicUrlList", mPicUrlList);
        data.putIntegerArrayListExtra("deletePicPositions", deletePicPositions);
        // The result is overwritten on each deletion, so finishing at any point returns the latest
        // lists.
        setResult(RESULT_CODE_VIEW_IMG, data);
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page from the
        // shortened list.
        adapter.notifyDataSetChanged();
        // The result is already set, so deleting the last picture closes the viewer with it.
        if (imgList.isEmpty()) {
            finish();
            return;
        }
        // Deleting the last page moves to the new last page. Otherwise the index stays the same
        // and now shows the following picture. For example, deleting 3 of 3 shows 2/2, while
        // deleting 1 of 3 shows 1/2.
        currentPosition = Math.min(position, imgList.size() - 1);
        viewPager.setCurrentItem(currentPosition, false);
        updatePositionText();
    }

    /**
     * Scans from index from onward, because List.indexOf always starts at 0.
     */
    private static int indexOf(ArrayList<String> list, String value, int from) {
        for (int i = from; i < list.size(); i++) {
            if (list.get(i).equals(value)) {
                return i;
            }
        }
        return -1;
    }

    private void updatePositionText() {
        // The text is 1-based, so page index 1 of 5 shows "2/5".
        positionTv.setText(imgList.isEmpty() ? "" : (currentPosition + 1) + "/" + imgList.size());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // deleteCurrent reads the pager directly, but the position text depends on this field.
        currentPosition = position;
        updatePositionText();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imgList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView iv = new ImageView(PlusImageActivity.this);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(PlusImageActivity.this).load(imgList.get(position)).into(iv);
            container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return iv;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Pages are rebuilt after a deletion.
            return POSITION_NONE;
        }
    }
}
