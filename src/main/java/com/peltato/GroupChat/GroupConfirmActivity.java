/*
 * Lets the signed-in user create a group from a cropped square image and a typed name, then hands
 * off to GroupFriendActivity to add members. onCreate wires the views and starts two live
 * listeners: one keeps the user's username in str_User_Name, the other keeps the latest snapshot
 * of every group in groups. Picking the image goes through the CropImage activity, and its result
 * in onActivityResult arms the confirm button. Confirming checks the name against groups, uploads
 * the image to storage, then writes the group record keyed by its name, using whatever the two
 * listeners have delivered by then.
 */
package com.peltato.GroupChat;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.peltato.Model.User;
import com.peltato.R;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

public class GroupConfirmActivity extends AppCompatActivity {

  private ImageView group_confirm_back;
  private FloatingActionButton group_confirm_ok;
  private EditText edit_group_name;
  private CircleImageView group_image_confirm;
  private FirebaseUser firebaseUser;
  private FirebaseAuth firebaseAuth;
  /**
   * Uri of the cropped image; set only after a successful crop and read when uploading.
   */
  private Uri resultUri;
  private ProgressDialog progressDialog;
  private                 DatabaseReference      GroupReference;
  private                 DatabaseReference      UserReference;
  /**
   * Kept as fields so onDestroy can detach the same listener objects that were added.
   */
  private ValueEventListener userListener, groupsListener;
  /**
   * Latest snapshot of the whole Groups node, null until the first onDataChange arrives; used for
   * the name-taken check.
   */
  private DataSnapshot groups;
  private StorageReference groupImageRef;
  /**
   * str_User_Name is filled by userListener and stored as the group's Admin.
   */
  private String         str_firebaseUser,str_User_Name;
  private String         str_group_name;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_group_confirm);

    group_confirm_back = findViewById(R.id.group_confirm_back);
    group_image_confirm = findViewById(R.id.group_image_confirm);
    edit_group_name = findViewById(R.id.edit_group_name);
    group_confirm_ok = findViewById(R.id.group_confirm_ok);

    group_confirm_back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    group_image_confirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Starts the cropper with a fixed 1:1 ratio; its result comes back to onActivityResult
        // under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity()
                 .setGuidelines(CropImageView.Guidelines.ON)
                 .setAspectRatio(1, 1)
                 .setMultiTouchEnabled(true)
                 .start(GroupConfirmActivity.this);
      }
    });

    firebaseAuth = FirebaseAuth.getInstance();
    firebaseUser = firebaseAuth.getCurrentUser();
    // Requires a signed-in user: with none, firebaseUser is null and this call throws.
    str_firebaseUser = firebaseUser.getUid();

    GroupReference = FirebaseDatabase.getInstance().getReference().child("Groups");
    // Each upload goes into this folder under a fresh random UUID name.
    groupImageRef = FirebaseStorage.getInstance().getReference("Group_Image/");
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage("Please Wait");

    UserReference = FirebaseDatabase.getInstance().getReference("User").child(str_firebaseUser);
    // Fires once with the current record and again on every change to it until onDestroy removes
    // the listener.
    UserReference.addValueEventListener(userListener = new ValueEventListener() {
      @Override
      public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        User user = dataSnapshot.getValue(User.class);
        str_User_Name = user.getUsername();
      }

      @Override
      public void onCancelled(@NonNull DatabaseError databaseError) {
      }
    });
    // Listens to the whole Groups node so the name check runs against a local copy instead of a
    // fresh read on each click.
    GroupReference.addValueEventListener(groupsListener = new ValueEventListener() {
      @Override
      public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        groups = dataSnapshot;
      }

      @Override
      public void onCancelled(@NonNull DatabaseError databaseError) {
      }
    });
  }

  @Override
  @SuppressLint("RestrictedApi")
  protected void onActivityResult(final int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only results from the cropper are handled; other request codes get just the superclass call.
    if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
      final CropImage.ActivityResult result = CropImage.getActivityResult(data);
      if (resultCode == RESULT_OK && data != null) {
        // The confirm handler is set only after a successful crop, so a group can never be created
        // without an image; cropping again replaces both resultUri and the handler.
        group_confirm_ok.setVisibility(View.VISIBLE);
        resultUri = result.getUri();
        Picasso.with(this).load(resultUri).noPlaceholder().centerCrop().fit()
               .into(group_image_confirm);
        group_confirm_ok.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The dialog is shown before validation, so each early return below must dismiss it
            // again.
            progressDialog.show();

            // Only an empty name is rejected here; a name made of spaces passes on to the next
            // check.
            if(edit_group_name.getText().toString().length() == 0)
            {
              Toast.makeText(getApplicationContext(), "Enter Group Name", Toast.LENGTH_SHORT).show();
              progressDialog.dismiss();
              return;
            }
              str_group_name = edit_group_name.getText().toString();
              // A group is stored under its name, which no other group may have and no key may hold
              if (str_group_name.matches(".*[.#$\\[\\]/].*") || groups != null && groups.child(str_group_name).getValue() != null) {
                Toast.makeText(getApplicationContext(), "Group Name is taken or has . # $ [ ] /", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                return;
              }
              // The random UUID file name keeps uploads from overwriting each other, even for
              // groups with the same name.
              groupImageRef.child(UUID.randomUUID().toString()).putFile(resultUri)
                                 .addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                                   @Override
                                   public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                                     // The group record is written only after the upload succeeds,
                                     // because it needs the image's download URL.
                                     if (task.isSuccessful()) {
                                       String          str_store_image = task.getResult().getDownloadUrl().toString();
                                       // Date and time come from the device clock when the upload
                                       // completes, not when the button was pressed.
                                       final String    currentDate     = new SimpleDateFormat("dd/MMM/yyy").format(Calendar.getInstance().getTime());
                                       final @SuppressLint("SimpleDateFormat") String saveCurrentTime = new SimpleDateFormat(
                                               "hh:mm a").format(Calendar.getInstance().getTime());
                                       // These keys are what GroupInfoActivity reads back through
                                       // its Groups model; Users starts as an empty string, and
                                       // GroupFriendActivity later writes member entries under it.
                                       HashMap         hashMap         = new HashMap();
                                       hashMap.put("Group_Name", str_group_name);
                                       // Admin holds the creator's username as last read by
                                       // userListener, not the uid.
                                       hashMap.put("Admin", str_User_Name);
                                       hashMap.put("Date", currentDate);
                                       hashMap.put("Time", saveCurrentTime);
                                       hashMap.put("Group_Image", str_store_image);
                                       hashMap.put("Users", "");

                                       // setValue replaces the whole node at this key with the
                                       // map.
                                       GroupReference.child(str_group_name).setValue(hashMap)
                                                     .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                       @Override
                                                       public void onComplete(@NonNull Task<Void> task) {
                                                         if (task.isSuccessful()) {
                                                           progressDialog.dismiss();
                                                           Intent intent = new Intent(getApplicationContext(),
                                                                                      GroupFriendActivity.class);
                                                           // The name is the group's key, which
                                                           // GroupFriendActivity uses to find the node to add
                                                           // members to.
                                                           intent.putExtra("Group_Name", str_group_name);
                                                           startActivity(intent);
                                                         } else {
                                                           progressDialog.dismiss();
                                                           Toast.makeText(getApplicationContext(),
                                                                          "Group not created Successfully.Try Again..",
                                                                          Toast.LENGTH_LONG).show();
                                                         }
                                                       }
                                                     });
                                     } else {
                                       progressDialog.dismiss();
                                       Toast.makeText(getApplicationContext(),
                                                      "Group not created Successfully.Try Again..",
                                                      Toast.LENGTH_LONG).show();
                                     }
                                   }
                                 });
          }
        });
      }
      else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
        Toast.makeText(getApplicationContext(), result.getError().getMessage(), Toast.LENGTH_LONG).show();
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Both listeners are detached here; otherwise they would keep firing for a destroyed activity.
    UserReference.removeEventListener(userListener);
    GroupReference.removeEventListener(groupsListener);
  }
}
