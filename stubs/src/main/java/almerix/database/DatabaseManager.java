package almerix.database;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * Stand-in for the maker's database library: the persistence unit "feed" (JPA on Hibernate) on the
 * JDBC url, user and password of the system properties db.url, db.user and db.password, by default
 * an in-memory H2 database.
 */
public class DatabaseManager {
	private final EntityManagerFactory emf;

	public DatabaseManager() {
		Map<String, String> props = new HashMap<>();
		props.put("javax.persistence.jdbc.url", System.getProperty("db.url", "jdbc:h2:mem:feed;DB_CLOSE_DELAY=-1"));
		props.put("javax.persistence.jdbc.user", System.getProperty("db.user", "sa"));
		props.put("javax.persistence.jdbc.password", System.getProperty("db.password", ""));
		emf = Persistence.createEntityManagerFactory("feed", props);
	}

	/**
	 * A new EntityManager; the caller closes it.
	 */
	public EntityManager getEM() {
		return emf.createEntityManager();
	}
}
