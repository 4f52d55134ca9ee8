/*
 * Checks the child events the in-memory database raises. Each added or changed child names the key
 * before it in sorted order, and removals come first. Nothing arrives until the main looper is
 * idled, so writes made between idles arrive as one batch. The watched node starts as a leaf that
 * the first child write replaces with a map.
 */
package com.google.firebase.database;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of the in-memory database that GroupFriendActivity's list and GroupInfoActivity rest on. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseDatabaseTest {
    @Test
    public void childEventsComeInKeyOrderWithPreviousKeysAfterALeafIsReplaced() {
        DatabaseReference users = FirebaseDatabase.getInstance().getReference("Groups/rules/Users");
        // No listener ever sees this leaf, because the first dispatch runs only at the first idle,
        // after the child writes have turned the node into a map.
        users.setValue("");
        final List<String> events = new ArrayList<>();
        users.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                events.add("added " + dataSnapshot.getKey() + " after " + previousChildName);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                events.add("changed " + dataSnapshot.getKey() + " to " + dataSnapshot.getValue());
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                events.add("removed " + dataSnapshot.getKey());
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        users.child("carl").setValue(true);
        users.child("ann").setValue(true);
        // ann and carl arrive in one batch in key order: ann with no previous key, then carl after
        // ann, though carl was written first.
        idle();
        users.child("bob").setValue(true);
        idle();
        users.child("carl").setValue(false);
        // Written after carl's change, yet reported before it, since removals are sent ahead of
        // additions and changes.
        users.child("ann").removeValue();
        idle();
        assertEquals(Arrays.asList("added ann after null", "added carl after ann", "added bob after ann",
                "removed ann", "changed carl to false"), events);
    }

    /**
     * Runs the dispatches that the writes and the listener registration posted to the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
