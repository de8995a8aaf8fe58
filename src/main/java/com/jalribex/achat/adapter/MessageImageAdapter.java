/*
 * Feeds a ViewPager with one full-width page per image URL. Each page is inflated from
 * view_message_image and shows an extra overlay for GIF URLs. When a message model is given and
 * its sender status is not "1", the page shows a block image chosen by country code. Otherwise it
 * loads the URL and opens a detail screen for the whole list on tap. Each page's view serves as
 * its own key, and all pages are rebuilt whenever the data set changes.
 */
package com.jalribex.achat.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.jalribex.achat.R;
import com.jalribex.achat.activity.ImageDetailViewActivity;
import com.jalribex.achat.image.ImageUtil;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.MessageModel;
import com.jalribex.achat.view.CustomImageView;

import java.util.ArrayList;
import java.util.List;

/**************************************************************************************************************************
 * Class : MessageImageAdapter
 * Comment : 담소 채팅방 화면의 이미지 슬라이드 페이저의 아답터입니다.
 *************************************************************************************************************************/
public class MessageImageAdapter extends PagerAdapter
{
    private Context         mContext            = null;
    /**
     * Optional. When it is null, as with the two-argument constructor, every page loads its image
     * normally.
     */
    private MessageModel    mModel              = null;
    private LayoutInflater  mLayoutInflater     = null;
    private ImageView       mNewImageView       = null;
    /**
     * URLs backing the pages, one per page. The whole list is handed to the detail screen on a
     * tap.
     */
    private List<String>    mImages             = null;


    /***********************************************************************************************************************
     * Comment : 생성자입니다.
     **********************************************************************************************************************/
    public MessageImageAdapter(Context context, List<String> images)
    {
        mImages         = images;
        mContext        = context;
        mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public MessageImageAdapter(Context context, List<String> images, ImageView imageView, MessageModel model)
    {
        mImages         = images;
        mContext        = context;
        mNewImageView   = imageView;
        mModel          = model;
        mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /***********************************************************************************************************************
     * Comment : 페이저의 카운트를 리턴합니다.
     **********************************************************************************************************************/
    @Override
    public int getCount()
    {
        return mImages.size();
    }


    /***********************************************************************************************************************
     * Comment : 페이저 생성 시, 동작에 대한 정의를 합니다.
     **********************************************************************************************************************/
    @Override
    public View instantiateItem(ViewGroup container, final int position)
    {
        // Inflated without a parent because the page is added to the container by hand further
        // down.
        View view = mLayoutInflater.inflate(R.layout.view_message_image, null);

        // 채팅 이미지의 확장자를 보고 gif 이미지 표시를 할지 결정합니다.
        String imageAttach = mImages.get(position);
        // Takes the text after the last dot, so "x/pic.gif" gives "gif". With no dot, lastIndexOf
        // returns -1 and the whole URL is compared. The comparison is case-sensitive, so "PIC.GIF"
        // shows no overlay.
        String subStr = imageAttach.substring(imageAttach.lastIndexOf(".") + 1, imageAttach.length());
        if(subStr.equals("gif"))
        {
            view.findViewById(R.id.gif_imageview).setVisibility(View.VISIBLE);
        }

        // A blocked page gets no click listener, so it cannot open the detail screen.
        if(mModel != null && !mModel.getSenderStatus().equals("1"))    //보낸 사람의 상태가 1이 아니면...
        {   //차단 이미지를 보여줍니다.
            // The code "KR" selects block_img. Any other code, including "kr" in lower case,
            // selects block_imge.
            if(SessionManager.getInstance().getCountryCode().equals("KR"))
            {
                ((CustomImageView)view.findViewById(R.id.image)).setImageResource(R.drawable.block_img);
            }
            else
            {
                ((CustomImageView)view.findViewById(R.id.image)).setImageResource(R.drawable.block_imge);
            }
        }
        else
        {
            ImageUtil.displayImageLoad(mImages.get(position), (CustomImageView)view.findViewById(R.id.image));

            //이미지클릭 시 이미지 상세보기 화면을 엽니다.
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d("messageImage>>> ", ""+mImages);

                    Intent intent = new Intent(mContext, ImageDetailViewActivity.class);

                    // The cast requires the list given to the constructor to be an ArrayList. The
                    // detail screen receives every URL plus the tapped position so it can open on
                    // the same image.
                    intent.putStringArrayListExtra("image_url",  (ArrayList<String>)mImages);
                    intent.putExtra("position", position);

                    mContext.startActivity(intent);
                }
            });
        }

        // The page must be attached here, because isViewFromObject matches the returned view
        // against the child the pager displays.
        container.addView(view);

        return view;
    }


    /***********************************************************************************************************************
     * Comment : 이 전 페이저를 제거하는 정의를 합니다.
     **********************************************************************************************************************/
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // object is the view returned by instantiateItem, so removing it undoes the addView above.
        container.removeView((View)object);
    }


    /***********************************************************************************************************************
     * Comment : 현재 페이저의 가로사이즈를 재정의합니다.
     **********************************************************************************************************************/
    @Override
    public float getPageWidth(int position)
    {
        // Each page takes the full width of the pager, one image per screen.
        return 1f;
    }


    /***********************************************************************************************************************
     * Comment : 데이터 변경 시 모든 페이지를 다시 생성하도록 합니다.
     **********************************************************************************************************************/
    @Override
    public int getItemPosition(Object item)
    {
        // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page instead of
        // keeping the existing ones.
        return POSITION_NONE;
    }


    /***********************************************************************************************************************
     * Comment : 기존의 뷰와 새로운 뷰를 비교합니다.
     **********************************************************************************************************************/
    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough here.
        return view == object;
    }
}
