/*
 * Writes debug traces of feed messages going in and out, and of changes to endpoint groups and
 * their dispatchers. logFeedUpdate picks the FeedIn or FeedOut logger, derives a message type name
 * from the message class and the partition keys from the snapshot. For the nine insert, update and
 * delete types it walks matches, events and records down to the level the type names. Any other
 * type gets one summary line. The EPG methods only format their arguments onto the EndPointGroup
 * logger.
 */
package almerix.lib.sports.util;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import almerix.lib.delivery.api.messages.IMessageClass;
import almerix.lib.feed.api.IBetEvent;
import almerix.lib.feed.api.IBetMatch;
import almerix.lib.feed.api.IBetRecord;
import almerix.lib.feed.api.IParticipantStats;
import almerix.lib.sports.datastructure.IndexedSnapshot;
import almerix.lib.sports.dispatch.EPGCache;
import almerix.lib.sports.dispatch.IEndPointDispatcher;
import almerix.lib.sports.dispatch.IEndPointGroup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogHelper {

    public enum InOut {IN, OUT}

    public enum Action {ADD, REMOVE}

    public static Logger feedInLog = LoggerFactory.getLogger("FeedIn");
    public static Logger feedOutLog = LoggerFactory.getLogger("FeedOut");

    public static Logger epgLog = LoggerFactory.getLogger("EndPointGroup");

    /**
     * Names compared with getMsgType output; the Match, Event or Odd suffix decides how deep
     * logFeedUpdate walks the snapshot.
     */
    private static final List<String> changeMessage = Lists.newArrayList(
            "InsertMatch", "InsertEvent", "InsertOdd",
            "UpdateMatch", "UpdateEvent", "UpdateOdd",
            "DeleteMatch", "DeleteEvent", "DeleteOdd");

    private static boolean isDataChangeMsg(String message) {
        return changeMessage.contains(message);
    }

    private static boolean isMatchChangeMsg(String message) {
        return isDataChangeMsg(message) && message.endsWith("Match");
    }

    private static boolean isEventChangeMsg(String message) {
        return isDataChangeMsg(message) && message.endsWith("Event");
    }

    /**
     * Yields null when the event has no state, otherwise one score list per participant stats
     * entry, in stats order.
     */
    private static List<List<Integer>> getScores(IBetEvent event) {
        return event.eventState() == null ? null
                : event.eventState().stats().stream()
                .map(IParticipantStats::getScores)
                .collect(Collectors.toList());
    }

    // Takes the simple class name from the default toString ("pkg.Name@hash") and drops the "MessageClass" suffix
    private static String getMsgType(IMessageClass messageClass) {
        Pattern pattern = Pattern.compile(".+\\.(?<class>[a-zA-Z]+)@(?<address>[a-zA-Z0-9]+)");
        Matcher matcherMsg = pattern.matcher(messageClass.toString());
        // For example "a.b.InsertMatchMessageClass@1f2e" gives "InsertMatch"; a toString that does
        // not fit the pattern, such as a class name with digits, gives "", which is not a change
        // type and so gets only the summary line.
        return matcherMsg.matches() ? matcherMsg.group("class").replace("MessageClass", "") : "";
    }

    private static String getPKeys(IndexedSnapshot snapshot) {
        // Keys are joined in key-set order, so keys 3 and 7 give "[3,7]".
        return "[" + snapshot.getPartitionMap().keySet().stream().map(Objects::toString).collect(Collectors.joining(",")) + "]";
    }

    public static void logFeedUpdate(IndexedSnapshot snapshot, IMessageClass messageClass, String endPoint, InOut inOut) {
        // Any value other than IN, null included, selects the FeedOut logger.
        Logger logger = InOut.IN == inOut ? feedInLog : feedOutLog;
        try {
            String msgType = getMsgType(messageClass);
            String pkey = getPKeys(snapshot);
            if (!isDataChangeMsg(msgType)) {
                logger.debug("{} {} {}", endPoint, msgType, pkey);
                return;
            }
            for (IBetMatch match : snapshot.matches()) {
                // The method returns on the first match, so a Match message logs one id even when
                // the snapshot holds several.
                if (isMatchChangeMsg(msgType)) {
                    logger.debug("{} {} {} {}", endPoint, msgType, pkey, match.id());
                    return;
                }
                for (IBetEvent event : match.events()) {
                    // Likewise an Event message logs only the first event of the first match, with
                    // its per-participant scores.
                    if (isEventChangeMsg(msgType)) {
                        logger.debug("{} {} {} {}_{}:{}", endPoint, msgType, pkey, match.id(), event.id(), getScores(event));
                        return;
                    }
                    // Odd messages log every record of every event and match, keyed as
                    // match_event_record with its rates.
                    for (IBetRecord record : event.records()) {
                        logger.debug("{} {} {} {}_{}_{}:{}", endPoint, msgType, pkey, match.id(), event.id(), record.id(), record.rates());
                    }
                }
            }
        } catch (Exception ex) {
            // A failure while building the lines is logged here and not passed on to the caller.
            logger.error("", ex);
        }
    }

    public static void logChangeEPG(Action action, IEndPointGroup epg, EPGCache epgCache) {
        // The second line prints the cache's group list as it stands when this runs, labelled with
        // the action.
        epgLog.debug("EPGCache {} {} EndPointGroup {} : filter {}", epgCache, action, epg, epg.getFilter());
        epgLog.debug("EPGCache {} after {} EndPointGroup {} : {}", epgCache, action, epg, epgCache.getEPGs());
    }

    public static void logCreateRelayEPG(IEndPointGroup relayEPG, EPGCache epgCache) {
        epgLog.debug("EPGCache {} ADD EndPointGroup {}", epgCache, relayEPG);
    }

    public static void logChangeEPD(Action action, IEndPointGroup epg, IEndPointDispatcher epd) {
        // Shows the group's dispatcher names as they stand when this runs.
        epgLog.debug("EndPointGroup {} {} EndPointDispatcher {} => {}", epg, action, epd, epg.getDispatcherNames());
    }
}
