package almerix.lib.access;

import java.util.concurrent.CompletionStage;

import almerix.lib.access.datastructure.ResourceData;
import almerix.lib.access.datastructure.RoleData;
import almerix.lib.access.datastructure.UserData;

/**
 * Where an access manager finds its users; each finder completes with null when nothing is found.
 */
public interface UserDataAccessor {
    CompletionStage<UserData> findUserByName(String username);

    CompletionStage<UserData> findUserByEmail(String email);

    CompletionStage<UserData> findUserById(int userId);

    CompletionStage<ResourceData> findResourceByUserId(int userId);

    CompletionStage<ResourceData> findResourceByUsername(String username);

    CompletionStage<RoleData> findRoleByUserId(int userId);

    CompletionStage<RoleData> findRoleByUsername(String username);
}
