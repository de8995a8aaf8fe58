/*
 * Binds a list of FriendModel rows to one shared row layout that holds both a group title section
 * and a friend section, showing one and hiding the other according to each model's type. Friend,
 * bookmark and request rows get click handlers that either open the chat detail screen or show a
 * small action dialog. Each dialog choice calls one of five request methods. Every request sends
 * the session's token, user id and password plus the row's target id, then calls the owning
 * fragment's onReflesh when it finishes, and that refresh is the only way a change appears in the
 * list. The list passed to the constructor is stored as is, not copied, so the adapter always
 * reads whatever the caller's list currently holds.
 */
package com.jalribex.achat.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.jalribex.achat.R;
import com.jalribex.achat.activity.ProfileExploreActivity;
import com.jalribex.achat.activity.achat.AChatDetailActivity;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.api.SetFriendBookmarkApi;
import com.jalribex.achat.api.SetFriendBookmarkCancelApi;
import com.jalribex.achat.api.SetFriendDeleteApi;
import com.jalribex.achat.api.SetFriendOkApi;
import com.jalribex.achat.api.SetFriendRejectApi;
import com.jalribex.achat.fragment.FriendFragment;
import com.jalribex.achat.image.ImageUtil;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.FriendModel;
import com.jalribex.achat.util.ViewUtil;
import de.hdodenhof.circleimageview.CircleImageView;
import com.jalribex.achat.view.CustomTextView;

import java.util.List;

/**************************************************************************************************************************
 * Class : FriendListAdapter
 * Comment : 담소 일반 친구목록 화면의 아답터입니다.
 *************************************************************************************************************************/
public class FriendListAdapter extends BaseAdapter
{
    /**
     * Type codes read from FriendModel.getType(). getView draws 0, 1 and 2 as friend rows and 3 as
     * a group title. Any other value matches no case, so a recycled row keeps whatever it showed
     * when it was last bound.
     */
    private final int TYPE_FRIEND       = 0;        // 일반 친구
    private final int TYPE_BOOKMARK     = 1;        // 즐겨 찾기
    private final int TYPE_REQUEST      = 2;        // 친구 신청 목록
    private final int TYPE_GROUP        = 3;        // 그룹 타이틀

    /**
     * Rows to draw, shared with the caller. Every position handed to getItem, getView and the bind
     * methods indexes this list directly, so a position must be below its current size.
     */
    private List<FriendModel> list          = null;
    private LayoutInflater    inflater      = null;
    /**
     * Holder of the row most recently bound by getView. It is reassigned at the start of every
     * call and passed on explicitly, so it only has meaning during that call.
     */
    private ViewHolder        viewHolder    = null;
    private Context           mContext      = null;
    /**
     * Same object as mContext, kept typed as Activity so row clicks can call
     * startActivityForResult, startActivity and overridePendingTransition.
     */
    private Activity          mActivity     = null;
    /**
     * Fragment that owns the list. Its onReflesh is the single callback run after any of the five
     * friend requests finishes.
     */
    private FriendFragment    mFragment     = null;


    /***********************************************************************************************************************
     * Comment : 생성자
     **********************************************************************************************************************/
    public FriendListAdapter(Activity context, List<FriendModel> models, FriendFragment fragment)
    {
        inflater      = LayoutInflater.from(context);
        mContext      = context;
        mActivity     = context;
        mFragment     = fragment;

        this.list = models;
    }


    /***********************************************************************************************************************
     * Comment : 아답터 배열리스트의 카운트를 읽어옵니다.
     **********************************************************************************************************************/
    @Override
    public int getCount()
    {
        // Reads the size on every call, so the count always follows the stored list rather than a
        // snapshot taken in the constructor.
        return list.size();
    }


    /***********************************************************************************************************************
     * Comment : 리스트 항목에 대한 정보를 얻습니다.
     **********************************************************************************************************************/
    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }


    /***********************************************************************************************************************
     * Comment : 리스트 항목의 아이디 값을 읽습니다.
     **********************************************************************************************************************/
    @Override
    public long getItemId(int position)
    {
        // The position itself is used as the id, so an item's id changes whenever rows before it
        // are added or removed.
        return position;
    }


    /***********************************************************************************************************************
     * Comment : 리스트 항목들에 대한 뷰를 읽습니다.
     **********************************************************************************************************************/
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Only a brand new row inflates item_friend and looks up its children. A recycled row
        // reuses the holder kept in its tag, which is why every visibility, text and listener
        // below has to be set again for each position.
        if(convertView == null)
        {
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_friend, parent, false);

            // Each child view is fetched through ViewUtil.resizeView and cast to the widget type
            // the layout is expected to contain there.
            viewHolder.mGroupTitleLayout  = (LinearLayout)ViewUtil.resizeView(convertView, R.id.group_title_layout);
            viewHolder.mGroupTitleLabel   = (CustomTextView)ViewUtil.resizeView(convertView, R.id.group_title_label);
            viewHolder.mFriendLayout      = (LinearLayout)ViewUtil.resizeView(convertView, R.id.friend_layout);
            viewHolder.mGenderImageView   = (CircleImageView)ViewUtil.resizeView(convertView, R.id.genderImageView);
            viewHolder.mNicknameLabel     = (CustomTextView)ViewUtil.resizeView(convertView, R.id.nickname_label);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // The type decides which half of the shared layout is visible. For example, a model of
        // type 3 goes to GroupView, which hides the friend section and shows its nickname as the
        // section title, while type 0 goes to FriendView.
        int type = list.get(position).getType();

        switch(type)
        {
            case TYPE_FRIEND:
            case TYPE_BOOKMARK:
            case TYPE_REQUEST:
                FriendView(viewHolder, position); break;
            case TYPE_GROUP:
                GroupView(viewHolder, position); break;
        }

        return convertView;
    }


    /***********************************************************************************************************************
     * Comment : 일반 친구 리스트 아이템 뷰입니다.
     **********************************************************************************************************************/
    private ViewHolder FriendView(ViewHolder holder, int position)
    {
        // Declared final so the click and dialog listeners created below can capture the model for
        // this particular position.
        final FriendModel model = list.get(position);

        // Both visibilities are set on every bind because a recycled row may last have been used
        // for a group title.
        holder.mFriendLayout.setVisibility(View.VISIBLE);
        holder.mGroupTitleLayout.setVisibility(View.GONE);

        // The profile URL is loaded with ".thumb" appended, so a profile URL "p/1.jpg" is
        // requested as "p/1.jpg.thumb".
        ImageUtil.displayImageLoad(model.getProfileUrl()+".thumb", holder.mGenderImageView);

        // The profile tap is attached only when the type is not 4 and the session's member level
        // is exactly 1. In every other case this method adds no listener to the image.
        if(model.getType() != 4)
        {   //회원 등급이 1인 경우에만 프로필 상세보기를 연결합니다.
            if(SessionManager.getInstance().getMemberLevel() == 1)
            {
                holder.mGenderImageView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {   //친구 프로필 이미지를 누를 시 프로필 상세보기 화면을 엽니다.
                        Intent intent = new Intent(mContext, ProfileExploreActivity.class);
                        // Extras passed to ProfileExploreActivity are a view type of 1 and the
                        // friend's target id. Request code 4 is what the activity will receive
                        // back in onActivityResult.
                        intent.putExtra("viewType", 1);
                        intent.putExtra("targetId", model.getTargetId());

                        mActivity.startActivityForResult(intent, 4);
                    }
                });
            }
        }


        holder.mNicknameLabel.setText(model.getNickname());

        switch(model.getType())
        {
            case TYPE_FRIEND: // 일반 친구
            {
                // A tap on a plain friend opens the chat detail screen for the model's top id with
                // message type 3, sliding in from the right.
                holder.mFriendLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Intent intent = new Intent(mContext, AChatDetailActivity.class);

                        intent.putExtra("messageId",   model.getTopId());
                        intent.putExtra("messageType", 3);

                        mActivity.startActivity(intent);

                        //채팅 상세 창으로 연결할 애니메이션입니다.
                        mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });

                // A long press shows a two-item dialog titled with the nickname: index 0 bookmarks
                // the friend and index 1 deletes the friend. Returning true consumes the press so
                // the tap listener does not also fire.
                holder.mFriendLayout.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View view)
                    {
                        CharSequence[] items = {mContext.getResources().getString(R.string.alert_message_0021),
                                                mContext.getResources().getString(R.string.alert_message_0023),};

                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                        builder.setTitle(model.getNickname());
                        builder.setItems(items, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int index)
                            {
                                switch(index)
                                {
                                    case 0:     requestFriendBookMark(model); break;
                                    case 1:     requestFriendDelete(model); break;
                                }

                                // The dialog closes as soon as a request has been started. The
                                // list only changes later, when that request's onFinish refreshes
                                // the fragment.
                                dialog.dismiss();
                            }
                        });

                        builder.show();

                        return true;
                    }
                });
                break;
            }

            case TYPE_BOOKMARK: // 즐겨 찾기
            {
                // Bookmarked rows open the same chat detail screen, with the same extras, as plain
                // friends. Only their long-press menu differs.
                holder.mFriendLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Intent intent = new Intent(mContext, AChatDetailActivity.class);

                        intent.putExtra("messageId",       model.getTopId());
                        intent.putExtra("messageType",     3);

                        mActivity.startActivity(intent);

                        //채팅 상세 창으로 연결할 애니메이션입니다.
                        mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });

                holder.mFriendLayout.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View view)
                    {
                        // Here index 0 cancels the bookmark instead of adding one. Index 1 still
                        // deletes, exactly as for a plain friend.
                        CharSequence[] items = {mContext.getResources().getString(R.string.alert_message_0022),
                                                mContext.getResources().getString(R.string.alert_message_0023),};

                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                        builder.setTitle(model.getNickname());
                        builder.setItems(items, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int index)
                            {
                                switch(index)
                                {
                                    case 0:     requestFriendBookMarkCancel(model); break;
                                    case 1:     requestFriendDelete(model); break;
                                }

                                dialog.dismiss();
                            }
                        });

                        builder.show();

                        return true;
                    }
                });
                break;
            }

            case TYPE_REQUEST: // 친구 신청 목록
            {
                // Clears any long-press menu left on a recycled row that last showed a friend or a
                // bookmark, so a request row reacts only to a tap.
                holder.mFriendLayout.setOnLongClickListener(null);

                // A tap on a request row opens a dialog instead of a chat: index 0 accepts the
                // request and index 1 rejects it.
                holder.mFriendLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        CharSequence[] items = {mContext.getResources().getString(R.string.alert_message_0019),
                                                mContext.getResources().getString(R.string.alert_message_0020),};

                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                        builder.setTitle(model.getNickname());
                        builder.setItems(items, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int index)
                            {
                                switch(index)
                                {
                                    case 0:     requestFriendOk(model); break;
                                    case 1:     requestFriendReject(model); break;
                                }

                                dialog.dismiss();
                            }
                        });

                        builder.show();
                    }
                });
                break;
            }
        }

        // getView ignores this return value; the holder is changed in place.
        return holder;
    }


    /***********************************************************************************************************************
     * Comment : 타이틀 리스트 아이템 뷰입니다.
     **********************************************************************************************************************/
    private ViewHolder GroupView(ViewHolder holder, int position)
    {
        // Title rows reuse the nickname field as the title text and attach no listeners. Listeners
        // left on the friend section by an earlier bind stay attached, but that section is GONE
        // and so receives no touches.
        FriendModel model = list.get(position);

        holder.mFriendLayout.setVisibility(View.GONE);
        holder.mGroupTitleLayout.setVisibility(View.VISIBLE);

        holder.mGroupTitleLabel.setText(model.getNickname());

        return holder;
    }


    /***********************************************************************************************************************
     * Comment : 친구 신청목록을 수락하는 API입니다.
     **********************************************************************************************************************/
    private void requestFriendOk(final FriendModel model)
    {
        // All five request methods build their call the same way: the member token as the
        // Accesstoken header, then user id, password and target id as parameters. The target id is
        // turned into text by concatenating it with an empty string.
        final SetFriendOkApi api = new SetFriendOkApi(mContext);

        api.addHeader("Accesstoken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("targetId", ""+model.getTargetId());

        // onStart and onResult do nothing with the outcome or the error. The only effect of the
        // call here is the refresh requested in onFinish.
        api.request(new Request.RequestHandler()
        {
            @Override
            public void onStart()
            {

            }

            @Override
            public void onResult(Object result, Exception error)
            {

            }

            @Override
            public void onFinish()
            {
                mFragment.onReflesh();
            }
        });
    }


    /***********************************************************************************************************************
     * Comment : 친구 신청목록을 거부하는 API입니다.
     **********************************************************************************************************************/
    private void requestFriendReject(final FriendModel model)
    {
        // Same request shape and refresh as requestFriendOk, sent through SetFriendRejectApi from
        // index 1 of the request dialog.
        final SetFriendRejectApi api = new SetFriendRejectApi(mContext);

        api.addHeader("Accesstoken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("targetId", ""+model.getTargetId());

        api.request(new Request.RequestHandler()
        {
            @Override
            public void onStart()
            {

            }

            @Override
            public void onResult(Object result, Exception error)
            {

            }

            @Override
            public void onFinish()
            {
                mFragment.onReflesh();
            }
        });
    }


    /***********************************************************************************************************************
     * Comment : 일반 친구를 즐겨찾기 하기 위한 API입니다.
     **********************************************************************************************************************/
    private void requestFriendBookMark(final FriendModel model)
    {
        // Same request shape, sent through SetFriendBookmarkApi. It is only chosen from the
        // long-press menu of a plain friend.
        final SetFriendBookmarkApi api = new SetFriendBookmarkApi(mContext);

        api.addHeader("Accesstoken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId",       SessionManager.getInstance().getUserId());
        api.addParam("passwd",       SessionManager.getInstance().getUserPw());
        api.addParam("targetId",     "" + model.getTargetId());

        api.request(new Request.RequestHandler()
        {
            @Override
            public void onStart()
            {
            }

            @Override
            public void onResult(Object result, Exception error)
            {
            }

            @Override
            public void onFinish()
            {
                mFragment.onReflesh();
            }
        });
    }


    /***********************************************************************************************************************
     * Comment : 즐겨 찾기 친구 설정을 취소합니다.
     **********************************************************************************************************************/
    private void requestFriendBookMarkCancel(final FriendModel model)
    {
        // Only chosen from the long-press menu of a bookmarked friend, where it replaces the
        // bookmark action.
        final SetFriendBookmarkCancelApi api = new SetFriendBookmarkCancelApi(mContext);

        api.addHeader("Accesstoken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId",       SessionManager.getInstance().getUserId());
        api.addParam("passwd",       SessionManager.getInstance().getUserPw());
        api.addParam("targetId",     "" + model.getTargetId());

        api.request(new Request.RequestHandler()
        {
            @Override
            public void onStart()
            {

            }

            @Override
            public void onResult(Object result, Exception error)
            {

            }

            @Override
            public void onFinish()
            {
                mFragment.onReflesh();
            }
        });
    }


    /***********************************************************************************************************************
     * Comment : 친구를 삭제하기 위한 API입니다.
     **********************************************************************************************************************/
    private void requestFriendDelete(final FriendModel model)
    {
        // Reached at index 1 from both the friend and the bookmark long-press menus.
        final SetFriendDeleteApi api = new SetFriendDeleteApi(mContext);

        api.addHeader("Accesstoken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId",       SessionManager.getInstance().getUserId());
        api.addParam("passwd",       SessionManager.getInstance().getUserPw());
        api.addParam("targetId",     "" + model.getTargetId());

        api.request(new Request.RequestHandler()
        {
            @Override
            public void onStart()
            {

            }

            @Override
            public void onResult(Object result, Exception error)
            {

            }

            @Override
            public void onFinish()
            {
                mFragment.onReflesh();
            }
        });
    }


    /**
     * Caches the five child views of item_friend, so a recycled row skips the view lookups. One
     * instance is stored in each row's tag.
     */
    private class ViewHolder
    {
        public LinearLayout       mGroupTitleLayout    = null;
        public CustomTextView     mGroupTitleLabel     = null;
        public LinearLayout       mFriendLayout        = null;
        public CircleImageView    mGenderImageView     = null;
        public CustomTextView     mNicknameLabel       = null;
    }
}
