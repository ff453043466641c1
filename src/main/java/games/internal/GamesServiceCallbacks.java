/*
 * Callback interface through which service replies reach the client, with one method per reply
 * shape. Because it extends IInterface, an implementation must also supply asBinder(). Most
 * methods hand over a DataHolder of loaded rows. Others pass an int status code with a String,
 * Bundle, boolean or parcel, or just a bare code.
 */
package games.internal;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

public interface GamesServiceCallbacks extends IInterface {
  /**
   * The only callback that pairs a boolean result with both a status code and a String key;
   * onIntBoolReply carries a boolean without a key.
   */
  void onBooleanResult(int statusCode, String key, boolean result);

  /**
   * Like every callback that takes a DataHolder alone, this gets no separate status argument, so
   * any status has to be read from the holder itself.
   */
  void onPlayersLoaded(DataHolder players);

  void onAchievementsLoaded(DataHolder achievements);

  void onParcelResult(int statusCode, parcels.ResultParcel parcel);

  void onRoomsLoadedWithIds(DataHolder rooms, String[] ids);

  void onStatusWithCodeAndId(int statusCode, int code, String id);

  void onGamesLoaded(DataHolder games);

  void onStringResult(String value);

  void onLeaderboardsLoaded(DataHolder leaderboards);

  void onScoresLoaded(DataHolder scores);

  void onInvitationsLoaded(DataHolder invitations);

  void onSnapshotsLoaded(DataHolder snapshots);

  void onEventsLoaded(DataHolder events);

  /**
   * Both holders arrive in one call, so a receiver gets them together rather than through two
   * separate replies.
   */
  void onTwoDataHoldersLoaded(DataHolder first, DataHolder second);

  void onStringIdResult(String id);

  void onQuestsLoaded(DataHolder quests);

  void onMatchesLoaded(DataHolder matches);

  void onInboxLoaded(DataHolder inbox);

  void onBundleResultWithCode(int statusCode, Bundle bundle);

  void onIntStringResult(int statusCode, String value);

  void onIntResult(int result);

  void onFriendsLoaded(DataHolder friends);

  void onResultBundle(int statusCode, Bundle bundle);

  void onSavedNameResult(String name);

  void onIntStringResult2(int statusCode, String value);

  void onMembersLoaded(DataHolder members);

  void onBundleResultAlt(int statusCode, Bundle bundle);

  void onRecentPlayersLoaded(DataHolder players);

  void onContactsLoaded(DataHolder contacts);

  void onPlayedGamesLoaded(DataHolder games);

  void onConsentsLoaded(DataHolder consents);

  void onStringPayload(String payload);

  void onRoomsLoaded(DataHolder rooms);

  void onNotificationsLoaded(DataHolder notifications);

  void onTurnsLoaded(DataHolder turns);

  void onClaimsLoaded(DataHolder claims);

  void onDevicesLoaded(DataHolder devices);

  void onStringLookupResult(String value);

  void onAppsLoaded(DataHolder apps);

  void onDataHolderWithNames(DataHolder data, String[] names);

  void onProfilesLoaded(DataHolder profiles);

  void onPlayerDetailsLoaded(DataHolder details);

  void onFilesLoaded(DataHolder files);

  void onCategoriesLoaded(DataHolder categories);

  void onBundleResultByCode(int statusCode, Bundle bundle);

  void onMediaLoaded(DataHolder media);

  void onIntStringPairResult(int statusCode, String pair);

  /**
   * The only callback that receives a full Status object instead of a bare int code.
   */
  void onStatusResult(Status status);

  /**
   * Pairs loaded rows with a single ContentHandle; onCompoundLoad is the variant that takes three
   * handles.
   */
  void onDataHolderWithCallback(DataHolder data, contents.ContentHandle callback);

  void onBundleReply(int statusCode, Bundle bundle);

  void onHistoryLoaded(DataHolder history);

  void onDataHolderWithKeys(DataHolder data, String[] keys);

  void onSummariesLoaded(DataHolder summaries);

  void onIntCodeResult(int value);

  void onGroupsLoaded(DataHolder groups);

  void onTagsLoaded(DataHolder tags);

  void onDataHolderWithTags(DataHolder data, String[] tags);

  void onTopicsLoaded(DataHolder topics);

  void onIntTextResult(int statusCode, String text);

  void onMomentsLoaded(DataHolder moments);

  void onIntReply(int statusCode);

  void onSessionsLoaded(DataHolder sessions);

  void onIntCode2(int code);

  void onRequestsLoaded(DataHolder requests);

  void onSlotsLoaded(DataHolder slots);

  void onIntCode3(int code);

  /**
   * The only callback that receives an array of holders; the signature fixes no length for it.
   */
  void onDataHoldersLoaded(DataHolder[] dataHolders);

  void onRoundsLoaded(DataHolder rounds);

  /**
   * The only callback with no arguments, so it signals an event without any payload.
   */
  void onDisconnected();

  void onBundleResultWithStatus(int statusCode, Bundle bundle);

  void onStreamsLoaded(DataHolder streams);

  void onBundlesLoaded(DataHolder bundles);

  void onIntCode4(int code);

  void onSharesLoaded(DataHolder shares);

  void onIntStringAck(int statusCode, String ack);

  /**
   * The only five-parameter callback: one DataHolder, a String cursor, then three ContentHandle
   * values in the order state, account, players, which implementations must keep.
   */
  void onCompoundLoad(DataHolder authDataHolder, String cursor, contents.ContentHandle stateListener, contents.ContentHandle accountListener, contents.ContentHandle playersListener);

  void onIntCode5(int code);

  void onSearchLoaded(DataHolder search);

  void onParcelableReply(entities.CallbackEntity parcelableData);

  void onDataHolderWithFields(DataHolder data, String[] fields);

  void onIntCode6(int code);

  void onTopScoresLoaded(DataHolder topScores);

  void onDataHolderWithIdsList(DataHolder data, String[] ids);

  void onSeasonsLoaded(DataHolder seasons);

  void onBundleResultWithPayload(int statusCode, Bundle bundle);

  void onAchievementDefinitionsLoaded(DataHolder definitions);

  void onPageLoaded(DataHolder page);

  void onLinksLoaded(DataHolder links);

  void onInstancesLoaded(DataHolder instances);

  void onVariantsLoaded(DataHolder variants);

  void onAliasesLoaded(DataHolder aliases);

  void onHighlightsLoaded(DataHolder highlights);

  void onIntBoolReply(int code, boolean success);

  void onTokensLoaded(DataHolder tokens);
}
