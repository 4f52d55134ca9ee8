/*
 * Shows the signed-in user's friends so they can be added to the group named by the Group_Name
 * extra. Each row is a child of this user's Friends node whose key is the friend's uid; the row
 * looks that uid up under User for name, status and image. Tapping a row records the uid in
 * selectedFriendIds, writes the friend's username under the group's Users node, hides the row and
 * updates the counter. The floating button then returns to HomeActivity, and back is swallowed, so
 * that button is the only way out.
 */
package com.peltato.GroupChat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.peltato.HomeActivity;
import com.peltato.Model.User;
import com.peltato.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class GroupFriendActivity extends AppCompatActivity {

  private RecyclerView recycleview_friend;
  private FirebaseAuth firebaseAuth;
  private FirebaseUser firebaseUser;
  /**
   * Holder for one friend row; userRef and userListener remember the User record it is bound to,
   * so a rebind can detach the old listener first.
   */
  public static class FriendViewHolder extends RecyclerView.ViewHolder {
    CardView       card_group;
    TextView       tv_group_user_name;
    TextView       tv_group_user_status;
    CircleImageView image_contact,group_image_check;
    DatabaseReference userRef;
    ValueEventListener userListener;


    public FriendViewHolder(@NonNull View itemView) {
      super(itemView);
      card_group = itemView.findViewById(R.id.card_group);
      tv_group_user_name = itemView.findViewById(R.id.tv_group_user_name);
      tv_group_user_status = itemView.findViewById(R.id.tv_group_user_status);
      image_contact = itemView.findViewById(R.id.group_image);
      group_image_check = itemView.findViewById(R.id.group_image_check);
    }
  }
  /**
   * Uids tapped on this screen; it also drives row visibility when holders are rebound while
   * scrolling, and it survives the adapter being rebuilt in onStart.
   */
  private List<String>      selectedFriendIds = new ArrayList<String>();
  private RelativeLayout relative_participants;
  private FirebaseRecyclerAdapter<User, FriendViewHolder> adapter;
  private FloatingActionButton floating_button_group_select;
  private TextView tv_count_add_user;
  private DatabaseReference FriendReference,GroupRef,UserRef;
  private String str_firebaseUser,currentGroupName;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_group_friend);

    recycleview_friend = findViewById(R.id.recycleview_friend);
    floating_button_group_select = findViewById(R.id.floating_button_group_select);
    tv_count_add_user = findViewById(R.id.tv_count_add_user);
    relative_participants = findViewById(R.id.relative_participants);

    recycleview_friend.setHasFixedSize(true);
    recycleview_friend.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

    // The group's name is its key under Groups, so it locates the node that members are written
    // to; a missing extra throws here.
    currentGroupName = getIntent().getExtras().get("Group_Name").toString();

    firebaseAuth = FirebaseAuth.getInstance();
    firebaseUser = firebaseAuth.getCurrentUser();
    str_firebaseUser = firebaseUser.getUid();
    FriendReference = FirebaseDatabase.getInstance().getReference("Friends").child(str_firebaseUser);
    UserRef = FirebaseDatabase.getInstance().getReference().child("User");
    GroupRef = FirebaseDatabase.getInstance().getReference().child("Groups").child(currentGroupName);
  }

  @Override
  public void onStart() {
    super.onStart();

    // The adapter attaches to FriendReference here and is released by cleanup in onStop, so a
    // fresh one is built on each start.
    adapter = new FirebaseRecyclerAdapter<User, FriendViewHolder>
            (User.class, R.layout.group_items, FriendViewHolder.class, FriendReference) {
      @Override
      protected void populateViewHolder(final FriendViewHolder viewHolder, User model, int position) {
        // The friend's uid is the key of the Friends child at this position; the User model passed
        // in is not read.
        final String click_id = getRef(position).getKey();
        // The holder may come back for another friend: reset its selection and its listener
        viewHolder.card_group.setVisibility(selectedFriendIds.contains(click_id) ? View.GONE : View.VISIBLE);
        viewHolder.group_image_check.setVisibility(selectedFriendIds.contains(click_id) ? View.VISIBLE : View.GONE);
        if (viewHolder.userListener != null) {
          viewHolder.userRef.removeEventListener(viewHolder.userListener);
        }

        viewHolder.userRef = UserRef.child(click_id);
        viewHolder.userListener = viewHolder.userRef.addValueEventListener(new ValueEventListener() {

          @Override
          public void onDataChange(@NonNull DataSnapshot snapshot) {
            // Assumes the User record has username, imageurl and statuss children; a missing one
            // gives null and toString throws.
            final String           username = snapshot.child("username").getValue().toString();
            String           imageUrl = snapshot.child("imageurl").getValue().toString();
            String           statuss = snapshot.child("statuss").getValue().toString();

            viewHolder.tv_group_user_name.setText(username);
            viewHolder.tv_group_user_status.setText(statuss);

            // The literal "default" marks a user with no uploaded image, shown with the launcher
            // icon instead.
            if (imageUrl.equals("default")) {
              viewHolder.image_contact.setImageResource(R.mipmap.ic_launcher_round);
            } else {
              Picasso.with(getApplicationContext()).load(imageUrl).into(viewHolder.image_contact);
            }

          // Set inside onDataChange, so the handler is reinstalled whenever the user record
          // changes and always uses the latest username.
          viewHolder.card_group.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View v) {
              relative_participants.setVisibility(View.VISIBLE);
              viewHolder.group_image_check.setVisibility(View.VISIBLE);
              floating_button_group_select.setVisibility(View.VISIBLE);
              // ArrayList.add always returns true, so the row is always hidden after a tap; a
              // hidden row cannot be tapped again, so each uid is added at most once.
              if(selectedFriendIds.add(click_id)){
                viewHolder.card_group.setVisibility(View.GONE);
              }
             // Members are keyed by username, not uid, with value true; GroupInfoActivity lists
             // these keys as member names. Tapping friends u1 then u2 writes Users/u1 and Users/u2
             // and shows 2.
             GroupRef.child("Users").child(username).setValue(true);
              tv_count_add_user.setText(Integer.toString(selectedFriendIds.size()));
            }
          });
            // Members are written on each tap, so this button only navigates; the group already
            // holds every selected friend.
            floating_button_group_select.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Toast.makeText(getApplicationContext(),currentGroupName+" Group Created",Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(intent);
              }
            });
          }
          @Override
          public void onCancelled(@NonNull DatabaseError databaseError) {

          }
        });
      }
    };
    recycleview_friend.setAdapter(adapter);
  }

  @Override
  public void onStop() {
    super.onStop();
    // Stops the adapter's database listeners while the activity is not visible.
    adapter.cleanup();
  }
  /**
   * Does nothing, so the system back button cannot leave this screen.
   */
  @Override
  public void onBackPressed() {
    
  }
}
