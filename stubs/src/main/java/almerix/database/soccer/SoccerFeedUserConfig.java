package almerix.database.soccer;

/**
 * Stand-in for the maker's database library: a feed user's settings; its filter is the JSON of a
 * GeneralDataFilter.
 */
public class SoccerFeedUserConfig {
	private String filters;

	public String getFilters() {
		return filters;
	}

	public void setFilters(String filters) {
		this.filters = filters;
	}
}
