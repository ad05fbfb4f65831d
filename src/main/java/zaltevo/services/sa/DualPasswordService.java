package zaltevo.services.sa;

/**
 * The password service of an array that has two passwords: the admin
 * password, which allows changes, and the monitor password, which allows
 * viewing only. A device coupler offers it under the name
 * "DualPasswordService"; the answers come from the array.
 */
public interface DualPasswordService
{
    /**
     * @return whether the array takes the password as its admin password; the
     *         empty password is taken when no admin password is set.
     */
    boolean isAdminPasswordValid(String password);

    /**
     * @return whether the array takes the password as its monitor password;
     *         the empty password is taken when no monitor password is set.
     */
    boolean isMonitorPasswordValid(String password);

    /**
     * @return whether the array lets itself be managed with a password
     *         missing, so that a user is to be warned of it.
     */
    boolean isWeakPasswordAndNonDataRetention();
} // End interface DualPasswordService
