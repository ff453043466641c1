/*
 * Keeps save data as an in-memory two-level tree, groups holding named objects that each store a
 * "data" byte array and a "date" long, and syncs it with one Play Games snapshot named
 * "GAME_PROGRESS". saveObject and deleteObject edit only the tree, and getAllObjects reads it.
 * downloadAllEntries opens the snapshot, decodes its contents into the tree and holds the open
 * result. commitChanges encodes the tree into that held snapshot, resolving a conflict if the open
 * reported one. commitChanges therefore needs a successful download after each commit, and every
 * snapshot call also needs the client that onConnected creates and onDisconected clears.
 */
package com.ixnovik.unitysavegames;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.ixnovik.unitygameintegration.ActionListener;
import com.ixnovik.unitygameintegration.SocialImpl;
import com.ixnovik.unitygameintegration.StateListener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import app.bson.BsonBinary;
import app.bson.BsonCodec;
import app.bson.BsonDocument;
import app.bson.BsonPrimitive;
import app.bson.BsonValue;

public class SaveGames implements StateListener {
	private static Logger logger = Logger.getLogger(SaveGames.class.toString());
	/**
	 * One object as returned by getAllObjects: name is the object's key in its group, bytes come
	 * from "data" and dateTime from "date".
	 */
	public static class FileInfo
	{
		public String name;
		public long dateTime;
		public byte[] bytes;
	}
	private final SocialImpl social;
	/**
	 * Replaced as a whole by each successful download, so edits made before downloadAllEntries
	 * completes are lost.
	 */
	private BsonDocument rootTree;

	private ByteArrayOutputStream outputBuffer;
	private SnapshotsClient snapshotsClient;
	/**
	 * Holds getLastModifiedTimestamp of the last successful requestLastChangeTime; it stays zero
	 * until then and is not reset on disconnect.
	 */
	private long lastChangeTime;
	/**
	 * The listener is registered before the account check, so a sign-in that happened earlier
	 * connects at once and later ones arrive through onConnected.
	 */
	public SaveGames(SocialImpl social)
	{
		outputBuffer = new ByteArrayOutputStream();
		pendingListeners = new ArrayList<>();
		this.social = social;
		rootTree = new BsonDocument();
		this.social.addStateListener(this);
		GoogleSignInAccount account = social.getAccount();
		if (account != null) {
			onConnected(account);
		}
	}
	/**
	 * Adds an empty BsonDocument only when the key is absent, so repeated calls with the same key return
	 * the same node.
	 */
	private BsonDocument getOrCreateChild(BsonDocument parent, String key)
	{
		BsonValue child = parent.getOrNull(key);
		if(child == null)
		{
			child = new BsonDocument();
			parent.put(key, child);
		}
		return child.asObject();
	}
	private BsonDocument getObjectNode(String groupName, String objectName)
	{
		return getOrCreateChild(getGroupNode(groupName), objectName).asObject();
	}
	private BsonDocument getGroupNode(String groupName)
	{
		return getOrCreateChild(rootTree, groupName);
	}
	private Task<SnapshotsClient.DataOrConflict<Snapshot>> fetchSnapshot()
	{
		// Passing true creates the snapshot when none exists yet, so a first download can succeed
		// with no saved data.
		return snapshotsClient.open("GAME_PROGRESS", true, -1);
	}
	public void saveObject(String groupName, String objectName, byte[] bytes, double dateTime, ActionListener listener)
	{
		// The cast drops any fraction, so a dateTime of 1234.9 is stored as 1234.
		saveObject(groupName, objectName, bytes, (long)dateTime, listener);
	}
	public void saveObject(String groupName, String objectName, byte[] bytes, long dateTime, ActionListener listener)
	{
		// Missing group and object nodes are created, and existing data and date are overwritten;
		// nothing reaches the server until commitChanges, yet the listener already reports
		// success.
		BsonDocument objectNode = getObjectNode(groupName, objectName);
		objectNode.put("data", new BsonBinary(bytes));
		objectNode.put("date", new BsonPrimitive(dateTime));
		if(listener != null)
		{
			listener.onFinish(true);
		}
	}
	/**
	 * Unlike saveObject, a missing group is not created here. The listener must be non-null
	 * because it is called without a check.
	 */
	public void deleteObject(String groupName, String objectName, ActionListener listener)
	{
		BsonValue group = rootTree.getOrNull(groupName);
		if(group != null)
		{
			group.asObject().removeByKey(objectName);
		}
		listener.onFinish(true);
	}
	/**
	 * Listeners waiting for the download in flight; all of them receive its single outcome.
	 */
	private ArrayList<ActionListener> pendingListeners;
	/**
	 * True from the start of a snapshot open in downloadAllEntries until its completion callback
	 * runs.
	 */
	private boolean downloading;
	/**
	 * The open result from the last successful download, kept open for commitChanges to write
	 * into.
	 */
	private SnapshotsClient.DataOrConflict<Snapshot> snapshot;
	/**
	 * Each queued listener is called exactly once. The list is emptied first, so a listener that
	 * starts another download waits for that download's outcome.
	 */
	private void notifyListeners(boolean success)
	{
		ArrayList<ActionListener> listeners = new ArrayList<>(pendingListeners);
		pendingListeners.clear();
		for(int i = 0; i < listeners.size(); ++i)
		{
			listeners.get(i).onFinish(success);
		}
	}
	public void commitChanges(ActionListener listener)
	{
		// The held snapshot is taken and cleared before any other step, so each open result is
		// committed at most once; a second commit without a new download reports false.
		SnapshotsClient.DataOrConflict<Snapshot> openResult = this.snapshot;
		this.snapshot = null;
		if(openResult == null || snapshotsClient == null)
		{
			if(listener != null) 
			{
				listener.onFinish(false);
			}
			return;
		}
		Task<?> newResult;
		OnCompleteListener completeListener;
		// On conflict the whole local tree becomes the resolution, replacing both conflicting
		// versions, and the metadata is left unchanged.
		if (openResult.isConflict()) {
			// Conflict
			SnapshotsClient.SnapshotConflict conflictData = openResult.getConflict();
			SnapshotContents resolver = conflictData.getResolutionSnapshotContents();
			byte[] bytes = BsonCodec.encode(rootTree);
			resolver.writeBytes(bytes);
			SnapshotMetadataChange change = SnapshotMetadataChange.EMPTY_CHANGE;
			newResult = snapshotsClient.resolveConflict(conflictData.getConflictId(),
					conflictData.getSnapshot().getMetadata().getSnapshotId(), change, resolver);
			completeListener = new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
				@Override
				public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
					boolean success = task.isSuccessful();
					if(listener != null)
					{
						listener.onFinish(success);
					}
				}
			};
		}
		else
		{
			// Without conflict the encoded tree overwrites the opened snapshot's contents and is
			// committed, which also closes it.
			Snapshot openData = openResult.getData();
			SnapshotContents contents = openData.getSnapshotContents();
			byte[] bytes = BsonCodec.encode(rootTree);
			contents.writeBytes(bytes);
			SnapshotMetadataChange change = SnapshotMetadataChange.EMPTY_CHANGE;
			newResult = snapshotsClient.commitAndClose(openData, change);
			completeListener = new OnCompleteListener<SnapshotMetadata>() {
				@Override
				public void onComplete(Task<SnapshotMetadata> task) {
					boolean success = task.isSuccessful();
					if(listener != null)
					{
						listener.onFinish(success);
					}
				}
			};
		}
		// The listener is called later, from the task, with whether the commit or resolve
		// succeeded.
		newResult.addOnCompleteListener(completeListener);
	}
	public void downloadAllEntries(ActionListener listener)
	{
		// A download is already running, so this listener waits for that same result.
		if(downloading)
		{
			pendingListeners.add(listener);
		}
		else if(snapshot != null)
		{
			// A snapshot is already open and the tree was loaded from it, so no new fetch is made
			// and local edits are kept.
			listener.onFinish(true);
		}
		else if(snapshotsClient != null)
		{
			// The flag is set before the fetch so that calls made while it is in flight are queued
			// instead of opening again.
			downloading = true;
			pendingListeners.add(listener);
			Task<SnapshotsClient.DataOrConflict<Snapshot>> openResult = fetchSnapshot();
			openResult.addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
				@Override
				public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
					// Cleared before notifying, so a listener may start a fresh download from
					// inside its callback.
					downloading = false;
					if(task.isSuccessful()) {
						// Kept even when decoding fails, so commitChanges can still write into
						// this snapshot.
						SaveGames.this.snapshot = task.getResult();
						SnapshotsClient.DataOrConflict<Snapshot> conflictResult = task.getResult();
						// On conflict, the tree is read from the conflict's stored snapshot, the same one
						// commitChanges resolves against.
						Snapshot data = conflictResult.isConflict() ? conflictResult.getConflict().getSnapshot()
								: conflictResult.getData();
						SnapshotContents contents = data.getSnapshotContents();

						FileInputStream stream = new FileInputStream(contents.getParcelFileDescriptor().getFileDescriptor());
                        try {
                            rootTree = BsonCodec.decode(stream, true);
                            notifyListeners(true);
                        } catch (Exception e) {
                        	// Any decode failure leaves an empty tree but is still reported as
                        	// success, so the next commit overwrites the stored contents.
                        	rootTree = new BsonDocument();
                            notifyListeners(true);
                        }
					}
					else
					{
						// On failure no snapshot is held, so a following commitChanges reports
						// false.
						notifyListeners(false);
					}
				}
			});
		}
		else
		{
			// Without a snapshots client the download fails at once; the listener must be non-null
			// in every branch.
			listener.onFinish(false);
		}
	}
	public FileInfo[] getAllObjects(String groupName)
	{
		// getGroupNode creates an unknown group, so asking for one adds an empty group and returns
		// an empty array.
		BsonDocument group = getGroupNode(groupName);
		FileInfo[] result = new FileInfo[group.size()];
		int offset = 0;
		// Every entry is expected to hold "data" and "date" as saveObject writes them; the array
		// is filled in the group's own iteration order.
		for(Iterator<Map.Entry<String, BsonValue>> iterator = group.entryIterator(); iterator.hasNext();)
		{
			Map.Entry<String, BsonValue> current = iterator.next();
			FileInfo fileInfo = new FileInfo();
			BsonDocument object = current.getValue().asObject();
			fileInfo.bytes = object.getOrNull("data").asBinary().getData();
			fileInfo.dateTime = object.getOrNull("date").asPrimitive().getLong();
			fileInfo.name = current.getKey();
			result[offset] = fileInfo;
			offset++;
		}
		return result;
	}
	public String getCurrentUserId()
	{
		// Null while disconnected and before the first connection.
		return accountId;
	}
	private String accountId;
	/**
	 * The same stored value is returned for every groupName.
	 */
	public long getLastKnownChangeTime_SecondsSince1970(String groupName)
	{
		return lastChangeTime;
	}
	public boolean isConnected() {
		return this.snapshotsClient != null;
	}
	@Override
	public void onConnected(GoogleSignInAccount account) {
		// The client is bound to this account; reconnecting with another account replaces it,
		// while the tree and any held snapshot stay.
		snapshotsClient = Games.getSnapshotsClient(social.getContext(), account);
		accountId = account.getId();
	}
	@Override
	public void onDisconected() {
		// Clearing the client makes downloads, commits and time requests fail without calling the
		// service.
		snapshotsClient = null;
		accountId = null;
	}
	public void requestLastChangeTime(String groupName, ActionListener listener)
	{
		if(snapshotsClient == null)
		{
			listener.onFinish(false);
			return;
		}
		// Opens the snapshot on its own without touching the tree or the held snapshot; the
		// listener must be non-null.
		fetchSnapshot().addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
			@Override
			public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
				if(task.isSuccessful())
				{
					// On conflict, the time is read from the stored snapshot, as downloadAllEntries does.
					Snapshot data = task.getResult().isConflict() ? task.getResult().getConflict().getSnapshot()
							: task.getResult().getData();
					SaveGames.this.lastChangeTime = data.getMetadata().getLastModifiedTimestamp();
				}
				listener.onFinish(task.isSuccessful());
			}
		});
	}
}
