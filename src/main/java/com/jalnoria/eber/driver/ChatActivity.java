/*
 * Mirrors the current trip's chat node in the Firebase database into an in-memory list drawn by a
 * RecyclerView. A value listener is attached in onStart and removed in onStop, so updates arrive
 * only while the screen is visible, and every update rebuilds the whole list from the full
 * snapshot. Sending only writes a new child to the database; the message reaches the list when the
 * listener reports the change.
 */
package com.jalnoria.eber.driver;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.jalnoria.eber.driver.models.datamodels.Message;
import com.jigo.driver.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * The chat of the current trip with its rider: the messages under the trip id in the Firebase
 * database. Opening it marks the rider's messages (type 10) read; the driver's are type 20.
 */
public class ChatActivity extends BaseActivity implements ValueEventListener {

    /**
     * Shared by onDataChange, which rewrites it, and the adapter, which reads it by position.
     */
    private final ArrayList<Message> messages = new ArrayList<>();
    private DatabaseReference chatRef;
    private EditText messageInput;
    private RecyclerView chatList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_chat));
        messageInput = findViewById(R.id.etMessage);
        chatList = findViewById(R.id.rcvChat);
        chatList.setLayoutManager(new LinearLayoutManager(this));
        chatList.setAdapter(new ChatAdapter());
        findViewById(R.id.btnSend).setOnClickListener(this);
        // The chat node sits directly under the database root, keyed by the stored trip id.
        chatRef = FirebaseDatabase.getInstance().getReference().child(sessionStore.getTripId());
    }

    @Override
    protected void onStart() {
        super.onStart();
        chatRef.addValueEventListener(this);
    }

    @Override
    protected void onStop() {
        // The listener is removed before super.onStop, matching onStart, so no snapshots arrive
        // while the screen is stopped.
        chatRef.removeEventListener(this);
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSend) {
            String text = messageInput.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                // The current time in milliseconds serves as both the child key and the message
                // id, e.g. a send at 1234567890123 ms is stored under key "1234567890123".
                String id = String.valueOf(System.currentTimeMillis());
                chatRef.child(id).setValue(new Message(id, text,
                        apiManager.serverDateFormat.format(new Date()), 20));
                // The input is cleared only after a send; text that is empty after trimming sends
                // nothing and stays in the field.
                messageInput.setText("");
            }
        }
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // Cleared and refilled from the full snapshot on every change, so removed messages
        // disappear too.
        messages.clear();
        for (DataSnapshot child : snapshot.getChildren()) {
            // Children that do not map to a Message come back null and are skipped.
            Message message = child.getValue(Message.class);
            if (message != null) {
                messages.add(message);
                // Writing is_read triggers another onDataChange; by then the message reads as
                // read, so no further write happens and the loop ends.
                if (message.getType() == 10 && !message.isIs_read() && message.getId() != null) {
                    chatRef.child(message.getId()).child("is_read").setValue(true);
                }
            }
        }
        chatList.getAdapter().notifyDataSetChanged();
        if (!messages.isEmpty()) {
            // Jumps to the newest message after each update; an empty list is not scrolled.
            chatList.scrollToPosition(messages.size() - 1);
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    public void onOnline() {
    }

    @Override
    public void onOffline() {
    }

    private class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // inflated row; its views are looked up on each bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_chat, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Message message = messages.get(position);
            // Any type other than 10 counts as the driver's own and is drawn at the end side with
            // the own color.
            boolean isOwn = message.getType() != 10;
            TextView text = holder.itemView.findViewById(R.id.tvChatMessage);
            text.setText(message.getMessage());
            text.setBackgroundResource(isOwn ? R.color.color_chat_own : R.color.color_chat_rider);
            ((FrameLayout.LayoutParams) text.getLayoutParams()).gravity = isOwn ? Gravity.END : Gravity.START;
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }
}
