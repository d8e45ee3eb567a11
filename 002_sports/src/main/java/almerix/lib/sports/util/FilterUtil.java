/*
 * Merges the filter stored in an endpoint's user config with a caller-supplied filter into one
 * GeneralDataFilter. The endpoint's "config" data holds the user filter as a JSON string, which
 * parseGeneralDataFilter turns into a filter or null. mergeGeneralDataFilter then either returns
 * whichever side is present or copies both sides' rules into a new filter, and logs the inputs and
 * result.
 */
package almerix.lib.sports.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import almerix.database.soccer.SoccerFeedUserConfig;
import almerix.lib.delivery.api.IEndPoint;
import almerix.lib.delivery.core.server.ServerEndPoint;
import almerix.model.IDataFilter;
import almerix.model.filter.GeneralDataFilter;

import org.slf4j.Logger;

public class FilterUtil {

    private static final ObjectMapper om = new ObjectMapper();

    public static IDataFilter mergeGeneralDataFilter(IEndPoint endPoint, IDataFilter filter, Logger log) {
        IDataFilter mergedFilter = new GeneralDataFilter();
        SoccerFeedUserConfig config = null;
        try {
            // The endpoint must be a ServerEndPoint whose "config" data is a SoccerFeedUserConfig;
            // if the cast or lookup throws, the caller's filter is returned unchanged.
            config = (SoccerFeedUserConfig) ((ServerEndPoint) endPoint).getData("config");
        } catch (Exception ex) {
            log.error("Error when get SoccerFeedUserConfig from endPoint {}", endPoint.getIdentifier());
            log.error("", ex);
            return filter;
        }
        IDataFilter filterInUser = parseGeneralDataFilter(config.getFilters(), log);

        // Both inputs are formatted before merging so the debug line shows them as received, with
        // "null" for an absent side.
        String filters = String.format("%s + %s", filterInUser, filter);
        // If either side is null the other is returned as is, so both null yields null; otherwise
        // user rules are added first, then the caller's.
        if (filterInUser == null || filter == null) {
            mergedFilter = filter == null ? filterInUser : filter;
        } else {
            filterInUser.getFilterRules().forEach(mergedFilter::addFilterRule);
            filter.getFilterRules().forEach(mergedFilter::addFilterRule);
        }
        log.debug("[MergeFilter] {} = {}", filters, mergedFilter);
        return mergedFilter;
    }

    private static IDataFilter parseGeneralDataFilter(String filter, Logger log) {
        // A missing or blank value, or an empty JSON object, means no user filter; a parse failure
        // is logged and also yields null.
        if (filter == null || filter.isEmpty() || "{}".equals(filter)) {
            return null;
        } else {
            try {
                return om.readValue(filter, GeneralDataFilter.class);
            } catch (Exception ex) {
                log.error("Error when parse GeneralDataFilter {}", filter);
                log.error("", ex);
                return null;
            }
        }
    }
}
