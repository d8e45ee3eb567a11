package almerix.database;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * Stand-in for the maker's database library: a user of the feed, table FeedUser.
 */
@Entity
public class FeedUser {
	@Id
	@GeneratedValue
	private Long id;
	private String username;
	private String password;

	public static FeedUser findByUserName(EntityManager em, String username) {
		List<FeedUser> users = em.createQuery("SELECT u FROM FeedUser u WHERE u.username = :username", FeedUser.class)
				.setParameter("username", username).setMaxResults(1).getResultList();
		return users.isEmpty() ? null : users.get(0);
	}

	public Long getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
