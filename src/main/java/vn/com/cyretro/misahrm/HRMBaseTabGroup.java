/*
 * Runs a stack of child activities inside one tab, showing only the top child and moving parts of
 * its layout into a shared navigation frame. startChildActivity launches a child through the local
 * activity manager, pushes its Id onto mIdList and calls putContent. putContent detaches the
 * child's title, left button, right button and content views into the frame's containers and
 * caches them per Id. finishFromChild pops the top child, drops its cached views and restarts the
 * child below, whose views come back from the cache. The back key and the frame's back button both
 * finish the top child, which leads into finishFromChild.
 */
package vn.com.cyretro.misahrm;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class HRMBaseTabGroup extends ActivityGroup implements View.OnClickListener{
    private LinearLayout _leftButtonContainer;
    private LinearLayout _rightButtonContainer;
    private LinearLayout _contentViewContainer;
    private LinearLayout _navigationTitleContainer;
    private RelativeLayout _navigationBar;
    private Button _backButton;
    /**
     * Ids of started children in launch order; the last entry is the child on screen, and the list
     * size decides whether the back button shows.
     */
    private ArrayList<String> mIdList;

    /**
     * The enclosing HRMMainActivity, taken from getParent in onCreate, through which tab groups
     * reach shared data such as employee photos.
     */
    private HRMMainActivity mTabContainer;
    /**
     * Views taken out of each child's layout, keyed by child Id, so they can be shown again after
     * the child's window is restarted and its decor view no longer holds them.
     */
    private HashMap<String, View> hmContentView;
    private HashMap<String, Button> hmLeftButton;
    private HashMap<String, Button> hmRightButton;
    private HashMap<String, View> hmTitle;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply every id looked up below; a missing back button leaves a null
        // field and setOnClickListener throws.
        setContentView(R.layout.activity_tabgroup);
        // A parent that is not an HRMMainActivity throws ClassCastException here; with no parent
        // the field stays null.
        mTabContainer = (HRMMainActivity) getParent();
        _navigationBar = (RelativeLayout)findViewById(R.id.navigationBar);
        _contentViewContainer = (LinearLayout)findViewById(R.id.navigationContent);
        _leftButtonContainer = (LinearLayout)findViewById(R.id.leftButtonContainer);
        _rightButtonContainer = (LinearLayout)findViewById(R.id.rightButtonContainer);
        _navigationTitleContainer = (LinearLayout)findViewById(R.id.navigationTitleContainer);
        _backButton = (Button)findViewById(R.id.backButton);
        _backButton.setOnClickListener(this);
        hmContentView = new HashMap<String, View>();
        hmLeftButton = new HashMap<String, Button>();
        hmRightButton = new HashMap<String, Button>();
        hmTitle = new HashMap<String, View>();
        if(mIdList==null){
            mIdList = new ArrayList<String>();
        }
    }

    public HRMMainActivity getTabContainer()
    {
        return mTabContainer;
    }

    public void startChildActivity(String Id, Intent intent) {
        // The Id names the child in the local activity manager; only when a window comes back is
        // the Id pushed and its views moved into the frame. Starting an Id already in the list
        // adds it a second time.
        Window window = getLocalActivityManager().startActivity(Id,intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        if (window != null) {
            mIdList.add(Id);
            putContent(window.getDecorView(), Id);
        }
    }

    public void finishFromChild(Activity child) {
        LocalActivityManager manager = getLocalActivityManager();
        // index is the top child's position; with one child or none left, the whole group finishes
        // instead of popping.
        int index = mIdList.size() - 1;
        if (index < 1) {
            finish();
        } else {
            manager.destroyActivity(mIdList.get(index),true);
            removeContent(mIdList.get(index));
            mIdList.remove(index);
            index--;
            String Id = mIdList.get(index);
            Intent lastIntent = manager.getActivity(Id).getIntent();
            // setFlags replaces every flag on the reused Intent, including the CLEAR_TOP added
            // when the child was first launched.
            lastIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            Window newWindow = manager.startActivity(Id, lastIntent);
            // The child's views were moved out of its decor view earlier, so putContent finds them
            // in the caches under this Id.
            putContent(newWindow.getDecorView(), Id);
        }
    }

    public void setRootActivity(String Id, Intent intent) {
        // Empties the stack and destroys every child before starting this intent as the only
        // entry, so it shows with no back button.
        mIdList.clear();
        getLocalActivityManager().removeAllActivities();
        // The destroyed children's cached views go too, so a new child with a used Id gets none.
        hmTitle.clear();
        hmLeftButton.clear();
        hmRightButton.clear();
        hmContentView.clear();
        startChildActivity(Id, intent);
    }

    private void putContent(View view, String Id) {
        //fill title
        _navigationTitleContainer.removeAllViews();
        // Each slot follows one pattern: take the view out of the child's layout and cache it, or,
        // once it has been taken, reuse the cached one. The view must be detached from its old
        // parent first, because addView throws for a view that already has one.
        View title = view.findViewById(R.id.navigationTitle);
        if (title==null){
            if (hmTitle.containsKey(Id))
                title = hmTitle.get(Id);
        }else{
            ((ViewGroup)title.getParent()).removeView(title);
            hmTitle.put(Id, title);
        }
        if (title!=null)
            _navigationTitleContainer.addView(title);
        //fill left button
        _leftButtonContainer.removeAllViews();
        Button left = (Button)view.findViewById(R.id.leftButton);
        if (left==null){
            if (hmLeftButton.containsKey(Id))
                left = hmLeftButton.get(Id);
        }else{
            ((ViewGroup)left.getParent()).removeView(left);
            hmLeftButton.put(Id, left);
        }
        if (left!=null) {
            _leftButtonContainer.addView(left);
            _backButton.setVisibility(View.GONE);
        }else{
            // Without a left button of its own, a child gets the shared back button only when
            // another child lies below it, so the root never shows one.
            if (mIdList.size()>1) {
                _leftButtonContainer.addView(_backButton);
                _backButton.setVisibility(View.VISIBLE);
            }
        }
        //fill right button
        _rightButtonContainer.removeAllViews();
        Button right = (Button)view.findViewById(R.id.rightButton);
        if (right==null){
            if (hmRightButton.containsKey(Id))
                right = hmRightButton.get(Id);
        }else{
            ((ViewGroup)right.getParent()).removeView(right);
            hmRightButton.put(Id, right);
        }
        if (right!=null)
            _rightButtonContainer.addView(right);
        //fill content view
        _contentViewContainer.removeAllViews();
        View content = view.findViewById(R.id.contentView);
        if (content==null){
            if (hmContentView.containsKey(Id))
                content = hmContentView.get(Id);
        }else{
            ((ViewGroup)content.getParent()).removeView(content);
            hmContentView.put(Id, content);
        }
        if (content!=null)
            _contentViewContainer.addView(content);
    }

    /**
     * Drops a popped child's cached views, so a later child reusing the Id starts with none.
     */
    private void removeContent(String Id){
        if (hmTitle.containsKey(Id))
            hmTitle.remove(Id);
        if (hmLeftButton.containsKey(Id))
            hmLeftButton.remove(Id);
        if (hmRightButton.containsKey(Id))
            hmRightButton.remove(Id);
        if (hmContentView.containsKey(Id))
            hmContentView.remove(Id);
    }
    
    public void hideNavigationBar(boolean hide)
    {
        if(hide)
        {
            _navigationBar.setVisibility(View.GONE);
        }
        else
        {
            _navigationBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is swallowed on key down and handled only on key up, so one press pops the stack
        // once.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }else
            result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            onBackPressed();
            result = true;
        }else
            result = super.onKeyUp(keyCode, event);
        return result;
    }

    public void onBackPressed() {
        int index = mIdList.size();
        LocalActivityManager manager = getLocalActivityManager();
        Activity current = manager.getActivity(mIdList.get(index-1));
        // Finishing a child makes the platform call this group's finishFromChild, which pops the
        // child or, at the root, closes the group.
        current.finish();
    }

    public void onClick(View v) {
        // The back button is the only view given this listener, so every click means back.
        onBackPressed();
    }
}
