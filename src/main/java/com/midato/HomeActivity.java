/*
 * Lists the key of every child under the database's Groups node and lets the user open a group or
 * start creating one. onCreate binds an ArrayAdapter straight to groupNames, then registers a
 * value listener on Groups. On each change that listener clears the list, refills it with the
 * top-level keys and tells the adapter to redraw. A tap on a row passes that row's key as the
 * Group_info_Group_name extra to the activity in groupInfoActivity, and the create button starts
 * groupConfirmActivity. Both target classes are protected fields read only when a click happens,
 * so a subclass may replace them in its constructor.
 */
package com.midato;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.midato.GroupChat.GroupConfirmActivity;
import com.midato.GroupChat.GroupInfoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeActivity extends AppCompatActivity {
    protected Class<?> groupInfoActivity = GroupInfoActivity.class;
    protected Class<?> groupConfirmActivity = GroupConfirmActivity.class;
    /**
     * The adapter displays this same list object, so it must be changed in place, never
     * reassigned, or the adapter would keep showing the old one.
     */
    private final List<String> groupNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, groupNames);
        ListView list_groups = findViewById(R.id.list_groups);
        list_groups.setAdapter(adapter);
        list_groups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(getApplicationContext(), groupInfoActivity);
                intent.putExtra("Group_info_Group_name", groupNames.get(position));
                startActivity(intent);
            }
        });
        findViewById(R.id.button_create_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), groupConfirmActivity));
            }
        });
        FirebaseDatabase.getInstance().getReference("Groups").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                groupNames.clear();
                // When Groups is missing, as after the last group is deleted, the value is null,
                // so the list is left empty instead of the cast failing.
                if (dataSnapshot.getValue() instanceof Map) {
                    groupNames.addAll(((Map<String, Object>) dataSnapshot.getValue()).keySet());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }
}
