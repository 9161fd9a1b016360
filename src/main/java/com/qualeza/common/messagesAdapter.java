/*
 * Adapts a list of inboxMessage objects into rows in one of three layouts: read, unread, or older,
 * chosen by each message's type. Each new row inflates its layout into a fresh RelativeLayout.
 * "Older" rows make only their action button clickable; other rows make the whole row clickable
 * and highlight it while pressed. Read and unread rows show the text and date in MenuLayout.mFont,
 * bold only when unread. Each row or button is tagged with the message id for the shared click
 * listener.
 */
package com.qualeza.common;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

class messagesAdapter extends BaseAdapter {

    static final int ID_IMAGE_MESSAGE = 7000;
    static final int ID_TITLE_TEXT = 7001;
    static final int ID_DATE_TEXT = 7002;

    private Context context;
    private List<inboxMessage> listMessages;
    private OnClickListener listener;


    public messagesAdapter(Context context, List<inboxMessage> listMessages,
    		OnClickListener listener) {
    	
        this.context = context;
        this.listMessages = listMessages;
        this.listener = listener;
        
    }

    public int getCount() {
        return listMessages.size();
    }

    public Object getItem(int position) {
        return listMessages.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * getItemViewType must return a value from 0 to 2. The list only hands back a convertView of
     * the same type, which is why a recycled view is reused below without checking its layout.
     */
    public int getViewTypeCount() {
        return 3;
    }

    public int getItemViewType(int position) {
        inboxMessage entry = listMessages.get(position);
        return entry.getType();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        inboxMessage entry = listMessages.get(position);
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            // The layout is inflated into this new RelativeLayout. A type matching none of the
            // three constants leaves the row empty.
            final RelativeLayout myRoot = new RelativeLayout(context);
            // in the lines below we just check for each resourceID
            // and create the correct view for it

            if (getItemViewType(position) == inboxMessage.MESSAGE_TYPE_READ) {
            	
               inflater.inflate(FormLayout.resIDInboxMessageRead, myRoot);
               
            }
            else if (getItemViewType(position) == inboxMessage.MESSAGE_TYPE_UNREAD) {

            	inflater.inflate(FormLayout.resIDInboxMessageUnread, myRoot);
            	
            }
            else if (getItemViewType(position) == inboxMessage.MESSAGE_TYPE_OLDER) {
            	
                inflater.inflate(FormLayout.resIDInboxOlder, myRoot);
                
            }
            
            view = myRoot;
            
            
            // In "older" rows, only the action button gets the listener; it receives the button,
            // whose tag is set to the message id below.
            if (getItemViewType(position) == inboxMessage.MESSAGE_TYPE_OLDER ){
                
                Button v = (Button) view.findViewById(FormLayout.resIDButtonAction1);
                if (v != null) {
                    
                	v.setOnClickListener(listener);
                    
                }
            }
            
            else{

            
            
            
            
            view.setOnClickListener(listener);
            // Pressing paints the row with the selector value and any other touch event clears it.
            // Returning false lets the view's normal touch handling run, so the click listener
            // still fires.
            view.setOnTouchListener(new OnTouchListener()
            {

                public boolean onTouch(View v, MotionEvent event) {
                    
                	switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        	v.setBackgroundColor(FormLayout.resIDInboxMessageListSelectorColor);
                            break;
                        case MotionEvent.ACTION_UP:
                            // clear the highlight once the touch ends
                        	v.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        default:
                        	v.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    }
                    return false;
                }
                });

            }
        
        } 
        else {
            view = convertView;

        }
        
        

		// here we fill the fields that we need for each view type
        
        if (getItemViewType(position) == inboxMessage.MESSAGE_TYPE_OLDER ){
        	
        	// The click listener reads this tag to learn which message's action was pressed.
        	Button v = (Button) view.findViewById(FormLayout.resIDButtonAction1);
            if (v != null) {
            	
            	v.setTypeface(MenuLayout.mFont);
            	v.setTag(entry.getId());
            	
            }
            
        }
        
        else{

        
        TextView v = (TextView) view.findViewById(FormLayout.resIDInboxMessageTitle);
        if (v != null) {
        	
            v.setText(entry.getText());
            v.setTypeface(MenuLayout.mFont);
            
            // Unread text is bold and read text is plain; each state is set explicitly, so nothing
            // depends on how the view was used before.
            if(entry.getType() == inboxMessage.MESSAGE_TYPE_READ){
            	
            	v.getPaint().setFakeBoldText(false);
            	
            }
            else if (entry.getType() == inboxMessage.MESSAGE_TYPE_UNREAD){
            	
            	v.getPaint().setFakeBoldText(true);
            	
            }
            
            }
            
        
        TextView b = (TextView) view.findViewById(FormLayout.resIDInboxMessageDate);
        if (b != null) {
        	
        	b.setText(entry.getDate());
        	b.setTypeface(MenuLayout.mFont);
        	
            if(entry.getType() == inboxMessage.MESSAGE_TYPE_READ){
            	
            	b.getPaint().setFakeBoldText(false);
            	
            }
            else if (entry.getType() == inboxMessage.MESSAGE_TYPE_UNREAD){
            	
            	b.getPaint().setFakeBoldText(true);
            	
            }
            
            }
        
        // Tagging the row with the message id lets the click listener set on the row identify the
        // message.
        view.setTag(entry.getId());
 
        }
        
        return view;
    }
}
