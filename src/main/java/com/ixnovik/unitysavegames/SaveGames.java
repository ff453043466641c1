package com.ixnovik.unitysavegames;

import c1.c_2;
import c1.m_2;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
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

import n1.a_2;
import n1.f_2;

import app.bson.BsonBinary;
import app.bson.BsonCodec;
import app.bson.BsonDocument;
import app.bson.BsonPrimitive;
import app.bson.BsonValue;

/**
 * Keeps the whole save tree in memory. saveObject and deleteObject only change that tree. Nothing
 * is written until commitChanges puts the tree into the snapshot that downloadAllEntries opened.
 */
public class SaveGames implements StateListener {
	private static Logger logger = Logger.getLogger(SaveGames.class.toString());
	public static class FileInfo
	{
		public String name;
		public long dateTime;
		public byte[] bytes;
	}
	private final SocialImpl social;
	private BsonDocument rootTree;

	private ByteArrayOutputStream outputBuffer;
	private m_2 snapshotsClient;
	private long lastChangeTime;
	public SaveGames(SocialImpl social)
	{
		outputBuffer = new ByteArrayOutputStream();
		pendingListeners = new ArrayList<>();
		this.social = social;
		rootTree = new BsonDocument();
		// Registering before the account check means a later sign-in still reaches onConnected. An
		// account that is already signed in connects right away.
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
	private Task<m_2.a_2<a_2>> fetchSnapshot()
	{
		// Every group shares this one snapshot name.
		return snapshotsClient.u("GAME_PROGRESS", true, -1);
	}
	public void saveObject(String groupName, String objectName, byte[] bytes, double dateTime, ActionListener listener)
	{
		// The cast truncates toward zero, so 1.9 becomes 1.
		saveObject(groupName, objectName, bytes, (long)dateTime, listener);
	}
	public void saveObject(String groupName, String objectName, byte[] bytes, long dateTime, ActionListener listener)
	{
		// Replaces the data and date of an existing object with the same names. Success is
		// reported at once because only memory changes.
		BsonDocument objectNode = getObjectNode(groupName, objectName);
		objectNode.put("data", new BsonBinary(bytes));
		objectNode.put("date", new BsonPrimitive(dateTime));
		if(listener != null)
		{
			listener.onFinish(true);
		}
	}
	public void deleteObject(String groupName, String objectName, ActionListener listener)
	{
		BsonValue group = rootTree.getOrNull(groupName);
		if(group != null)
		{
			group.asObject().removeByKey(objectName);
		}
		// Reports true even when the group or the object did not exist.
		listener.onFinish(true);
	}
	private ArrayList<ActionListener> pendingListeners;
	private boolean downloading;
	private m_2.a_2<a_2> snapshot;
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
		m_2.a_2<a_2> openResult = this.snapshot;
		// Clearing this first means a commit uses up the opened snapshot. A second commit without
		// a new download reports false.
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
		if (openResult.c()) {
			// Conflict
			m_2.b_2 conflictData = openResult.a();
			n1.b_2 resolver = conflictData.b();
			// On conflict, the whole in-memory tree is written as the resolution.
			byte[] bytes = BsonCodec.encode(rootTree);
			resolver.u0(bytes);
			f_2 change = f_2.v;
			newResult = snapshotsClient.v(conflictData.a(), conflictData.c().k0().y(), change, resolver);
			completeListener = new OnCompleteListener<m_2.a_2<a_2>>() {
				@Override
				public void onComplete(Task<m_2.a_2<a_2>> task) {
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
			a_2 openData = openResult.b();
			n1.b_2 contents = openData.L0();
			byte[] bytes = BsonCodec.encode(rootTree);
			contents.u0(bytes);
			f_2 change = f_2.v;
			newResult = snapshotsClient.t(openData, change);
			completeListener = new OnCompleteListener<n1.d_2>() {
				@Override
				public void onComplete(Task<n1.d_2> task) {
					boolean success = task.isSuccessful();
					if(listener != null)
					{
						listener.onFinish(success);
					}
				}
			};
		}
		newResult.addOnCompleteListener(completeListener);
	}
	public void downloadAllEntries(ActionListener listener)
	{
		if(downloading)
		{
			// While a fetch is running, later callers wait in the queue and get the same outcome.
			pendingListeners.add(listener);
		}
		else if(snapshot != null)
		{
			// A snapshot is already open, so the tree is left as it is and no fetch happens.
			listener.onFinish(true);
		}
		else if(snapshotsClient != null)
		{
			downloading = true;
			pendingListeners.add(listener);
			Task<m_2.a_2<a_2>> openResult = fetchSnapshot();
			openResult.addOnCompleteListener(new OnCompleteListener<m_2.a_2<a_2>>() {
				@Override
				public void onComplete(Task<m_2.a_2<a_2>> task) {
					// Cleared before notifying, so a listener can start another download.
					downloading = false;
					if(task.isSuccessful()) {
						SaveGames.this.snapshot = task.getResult();
						m_2.a_2<a_2> conflictResult = task.getResult();
						// On conflict, the tree is read from conflictResult.a().c(), the same one
						// commitChanges resolves against.
						a_2 data = conflictResult.c() ? conflictResult.a().c() : conflictResult.b();
						n1.b_2 contents = data.L0();

						FileInputStream stream = new FileInputStream(contents.C().getFileDescriptor());
						BsonDocument value;
                        try {
                            value = BsonCodec.decode(stream, true);
                            rootTree = value;
                            notifyListeners(true);
                        } catch (Exception e) {
                        	// Contents that cannot be parsed start an empty tree and still count
                        	// as success.
                        	rootTree = new BsonDocument();
                            notifyListeners(true);
                        }
					}
					else
					{
						notifyListeners(false);
					}
				}
			});
		}
		else
		{
			listener.onFinish(false);
		}
	}
	public FileInfo[] getAllObjects(String groupName)
	{
		// Creates the group if it is missing, so an unknown group yields an empty array. Each
		// entry must hold the "data" and "date" that saveObject writes.
		BsonDocument group = getGroupNode(groupName);
		FileInfo[] result = new FileInfo[group.size()];
		int offset = 0;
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
		return accountId;
	}
	private String accountId;
	public long getLastKnownChangeTime_SecondsSince1970(String groupName)
	{
		// groupName is ignored. Returns the value from the last successful requestLastChangeTime,
		// or 0 before one.
		return lastChangeTime;
	}
	public boolean isConnected() {
		return this.snapshotsClient != null;
	}
	@Override
	public void onConnected(GoogleSignInAccount account) {
		snapshotsClient = c_2.c(social.getContext(), account);
		accountId = account.X0();
	}
	@Override
	public void onDisconected() {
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
		// The snapshot opened here is not stored, so commitChanges cannot use it.
		fetchSnapshot().addOnCompleteListener(new OnCompleteListener<m_2.a_2<a_2>>() {
			@Override
			public void onComplete(Task<m_2.a_2<a_2>> task) {
				if(task.isSuccessful())
				{
					// On conflict, the time is read from the stored snapshot, as downloadAllEntries does.
					a_2 data = task.getResult().c() ? task.getResult().a().c() : task.getResult().b();
					SaveGames.this.lastChangeTime = data.k0().X();
				}
				listener.onFinish(task.isSuccessful());
			}
		});
	}
}
