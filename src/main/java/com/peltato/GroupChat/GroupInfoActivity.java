/*
 * Shows one group's details and members, found by the Group_info_Group_name extra, and lets the
 * user rename it, delete it or remove a member. A value listener on the group node fills the
 * header views on every change; a child listener set up in GroupMember appends each member key
 * under Users to a list shown in the ListView. Delete, rename and member removal write straight to
 * the database and rely on those listeners, or on leaving the screen, to refresh what is shown.
 * onDestroy detaches both listeners.
 */
package com.peltato.GroupChat;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.peltato.HomeActivity;
import com.peltato.Model.Groups;
import com.peltato.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoActivity extends AppCompatActivity {

    private ImageView image_group_info_back, image_add_member,update_Group_Name;
    private ListView list_group_member;
    private LinearLayout delete_group;
    private FirebaseUser firebaseUser;
    private FirebaseAuth firebaseAuth;
    private TextView tv_group_info_name, tv_group_info_admin_name, tv_group_info_date, tv_group_info_time;
    private ImageView image_group_info_icon;
    private String currentGroupName,str_firebaseUser;
    private DatabaseReference groupDatabase;
    private ValueEventListener groupListener;
    private ChildEventListener memberListener;
    /**
     * Member usernames in arrival order, backing the ListView adapter; entries are only ever
     * appended.
     */
    private List<String> Users = new ArrayList<String>();

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_group_info);

        image_group_info_back = findViewById(R.id.image_group_info_back);
        update_Group_Name = findViewById(R.id.update_Group_Name);
        image_group_info_icon = findViewById(R.id.image_group_info_icon);

        tv_group_info_name = findViewById(R.id.tv_group_info_name);
        tv_group_info_admin_name = findViewById(R.id.tv_group_info_admin_name);
        tv_group_info_date = findViewById(R.id.tv_group_info_date);
        tv_group_info_time = findViewById(R.id.tv_group_info_time);

        list_group_member = findViewById(R.id.list_group_member);
        delete_group = findViewById(R.id.delete_group);

        image_group_info_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The name is the key of the group node, and every reference on this screen is built from
        // it.
        currentGroupName = getIntent().getExtras().get("Group_info_Group_name").toString();

        firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = firebaseAuth.getCurrentUser();
        str_firebaseUser = firebaseUser.getUid();
        groupDatabase = FirebaseDatabase.getInstance().getReference("Groups").child(currentGroupName);
        // Runs once with the current record and again on each change, including the rename below,
        // which reaches tv_group_info_name through here.
        groupDatabase.addValueEventListener(groupListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Maps the fields written by GroupConfirmActivity onto the Groups model.
                Groups groups = dataSnapshot.getValue(Groups.class);
                // The group node is gone once it has been deleted
                if (groups == null) {
                    return;
                }
                tv_group_info_admin_name.setText(groups.getAdmin());
                tv_group_info_date.setText(groups.getDate());
                tv_group_info_time.setText(groups.getTime());
                tv_group_info_name.setText(groups.getGroup_Name());

                // Group_Image holds the storage download URL saved when the group was created.
                Picasso.with(getApplicationContext()).load(groups.getGroup_Image()).into(image_group_info_icon);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // Starts the member listener on this group's Users node.
        GroupMember(str_firebaseUser);

        delete_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(GroupInfoActivity.this);
                builder.setMessage("Delete Group ?");
                builder.setCancelable(true);
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    public void onClick(final DialogInterface dialog, int id) {

                        // Removes the whole group node, members included; on success the value
                        // listener receives null and returns early, and the user is sent to
                        // HomeActivity, while a failure shows nothing.
                        groupDatabase.removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Toast.makeText(getApplicationContext(), "Successfully Deleted", Toast.LENGTH_LONG).show();

                                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

       update_Group_Name.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
           final Dialog dialog = new Dialog(GroupInfoActivity.this,R.style.MyDialogTheme);
           dialog.setContentView(R.layout.custom_dialog_choosefile);
           dialog.show();

           // The dialog layout is shared with a status update, so its title is replaced and the
           // input field is edit_status.
           TextView textView = dialog.findViewById(R.id.textView);
           Button     button_update_cancel = dialog.findViewById(R.id.button_update_cancel);
           Button     button_update_group = dialog.findViewById(R.id.button_update_status);
           textView.setText("Update Group Name");
           button_update_cancel.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
               dialog.dismiss();
             }
           });
           button_update_group.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
               EditText edit_status = dialog.findViewById(R.id.edit_status);
               String newGroupName = edit_status.getText().toString();
               if(TextUtils.isEmpty(newGroupName)){
                 Toast.makeText(getApplicationContext(),"Enter Group Name",Toast.LENGTH_SHORT).show();
               }
               else {
                 // Only the Group_Name field changes; the node key stays the old name, so
                 // currentGroupName and every path built from it stay valid. Renaming key g1 to g2
                 // leaves Groups/g1 with Group_Name g2.
                 FirebaseDatabase.getInstance().getReference("Groups").child(currentGroupName).child("Group_Name").setValue(newGroupName);
                 Toast.makeText(getApplicationContext(),"Group Name Changed",Toast.LENGTH_LONG).show();
                 dialog.dismiss();
               }
             }
           });
         }
       });

    }
    private void GroupMember(final String firebaseUser){
        // Same path as groupDatabase.child("Users"), which onDestroy uses to detach
        // memberListener.
        final DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("Groups").child(currentGroupName).child("Users");

        // onChildAdded fires once per existing member and then for each new one; the other
        // callbacks are empty, so removals and changes never alter Users.
        memberListener = reference.addChildEventListener(new ChildEventListener() {
              @Override
              public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // The key is the member's username as written by GroupFriendActivity; the value is
                // not read.
                Users.add(dataSnapshot.getKey());

                if(list_group_member!= null) {
                  // A new adapter is built over the shared list on each addition instead of
                  // notifying the old one.
                  ArrayAdapter arrayAdapter = new ArrayAdapter(GroupInfoActivity.this , android.R.layout.simple_list_item_1,Users);
                  list_group_member.setAdapter(arrayAdapter);
                }
               // The click handler is reinstalled on every added child; each copy behaves the
               // same.
               list_group_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                 @Override
                 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                   // The item text is the member key itself, so it addresses the child to delete
                   // directly.
                   final String usernameClick = parent.getItemAtPosition(position).toString();
                   AlertDialog.Builder builder = new AlertDialog.Builder(GroupInfoActivity.this);
                   builder.setMessage("Can you remove this user?");
                   builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                   // Removal is not awaited; the activity closes at once, since
                                   // onChildRemoved does nothing and the shown list would keep the
                                   // removed name.
                                   reference.child(usernameClick).removeValue();
                                   finish();
                                 }
                               });
                   builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int id) {
                       dialog.cancel();
                     }
                   });
                   AlertDialog alertDialog = builder.create();
                   alertDialog.show();
                 }
               });
              }
              @Override
              public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
              }

              @Override
              public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
              }

              @Override
              public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
              }

              @Override
              public void onCancelled(@NonNull DatabaseError databaseError) {
              }
            });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        groupDatabase.removeEventListener(groupListener);
        // A new reference at the same path matches the location memberListener was attached to, so
        // that listener is found and removed.
        groupDatabase.child("Users").removeEventListener(memberListener);
    }
}
