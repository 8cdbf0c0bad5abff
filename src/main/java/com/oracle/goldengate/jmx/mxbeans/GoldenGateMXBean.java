package com.oracle.goldengate.jmx.mxbeans;

/**
 * Represents a MBean which could be used to perform operations GoldenGate instance.
 */
public interface GoldenGateMXBean {

    /**
     * Use to "Execute GoldenGate commands". For example the following code shows how to start manager.
     * <p/>
     * <code>
     * bean.executeCommand("start mgr");
     * </code>
     * <p/>
     * Note : that the ggs commands needs to be in a single line. You can use the {@link #executeCommand(String[])} if
     * you want to execute multiple commands.
     *
     * @param arg command to be executed.
     * @throws JAgentException
     */
    public void executeCommand(String arg) throws JAgentException;

    /**
     * Use to execute multiple GoldenGate commands. The input is array of strings. The following code shows executing
     * "start extract ext" command.
     * <p/>
     * <code>
     * bean.executeCommand(new String[]{"start mgr", "alter mgr","start extract ext"});
     * </code>
     *
     * @param command array of commands which needs to executed
     * @throws JAgentException
     */
    public void executeCommand(String[] command) throws JAgentException;

    /**
     * Use to execute the db commands. For example the following code flag that alters checkpoint table and adds a
     * tablespace to the checkpoint table.
     *
     * <code>
     *
     * String checkPointAlter = "alter table gguser.CHKPT modify(TABLESPACE TEST)";
     * bean.executeDBCommand("odb", "gguser", "secret", checkPointAlter, false);
     *
     * </code>
     *
     * @param connectString contains the database connect string. This can be the name of a database alias
     *                      or an actual connect string. Note:
     *                      The connect string is not used when the Oracle Home is changed using the "CHANGEDATABASE"
     *                      GoldenGate command.
     * @param user          database user
     * @param password      database password for above user.
     * @param sql           command specifying a database statement or command.
     * @param isQuery       set this to true if the sql is database query
     * @throws JAgentException
     */
    public void executeDBCommand(String connectString, String user, String password, String sql, boolean isQuery) throws JAgentException;

    /**
     * Execute GoldenGate script/obey file. The GoldenGate script files should be present on the filesystem. You can
     * use various routines in the bean for creating these scripts on the filesystem. Please see {@link #saveFile(String, String)}
     * or {@link #getWorkingDir()}.
     *
     * This Routine returns immediately after kicking off the GoldenGate obey process. An external agent
     * has to keep track of it's status and cleanup if needed.
     *
     * @param fileName full path of the obey file.
     * @throws JAgentException
     */
    public void executeObeyFile(String fileName) throws JAgentException;

    /**
     * Execute defgen routine. GoldenGate defgen files are part of each GoldenGate installation. These can be used to
     * generate the table definitions all or specific tables. This also requires to have source table definitions
     * before the execution of this routine. Please see defgen documentation in GoldenGate docs.
     *
     * @param paramFileName defgen param file input
     * @param outputFileName defgen output file.
     *
     * @return out file name is returned as a part of defgen routine. This can be of format outputFileName[.log]. The
     * log extension is present when the defgen outputFileName is present
     * @throws JAgentException
     */
    public String executeDefgen(String paramFileName, String outputFileName) throws JAgentException;

    /**
     * Use to save the file on the exact path where GoldenGate agent is running. Please see {@link #getWorkingDir()}.
     * File is create Atomically i.e write to a temporary file and rename the file to target file.
     * @param fileName full file path. (could be ggs script file, param file etc.)
     * @param content file contents.
     * @return returns true when the operation is success.
     * @throws JAgentException
     */
    public boolean saveFile(String fileName, String content) throws JAgentException;

    /**
     * Use to get contents from the file. If the file is not present at the exact path specified in the input then
     * this call will return the empty string. Please see {@link #getWorkingDir()} of obtain the exact path on the
     * target machine.
     *
     * @param locationOfFileToBeLoaded file name
     * @return returns empty string if the file is not present on the file system.
     * @throws JAgentException
     */
    public String getFile(String locationOfFileToBeLoaded) throws JAgentException;

    /**
     * Use to delete file from the system.
     *
     * @param fileName full file path of the file that needs deletion.
     * @return returns ture for successful deletion.
     * @throws JAgentException
     */
    public boolean deleteFile(String fileName) throws JAgentException;

    /**
     * <p/>
     * Use to get the location where the GoldenGate setup is running. In absence of "CHANGEDATABASE" use the working
     * directory as the location of GoldenGate mount point. For example on Linux the working directory could be
     * <code>/mnt/automatic/exa</code>.
     * <p/>
     * In the presence of "CHANGEDATABASE" the working directory is switched to the GoldenGate instance running in a
     * different database "Oracle Home". This can be used to run any GoldenGate process for specific database.
     *
     * @return returns the working directory.
     * @throws JAgentException
     */
    public String getWorkingDir() throws JAgentException;

    /**
     * <p/>
     * Use to trigger process update for GGSCI. The GoldenGate JMX stores the status of the process and it is not
     * expected to poll the GoldenGate system continuously to retrieve the status. This call is expected to be done
     * explicitly after executions of the GoldenGate commands.
     * <p/>
     * Note that "executeDBCommand", "getFile", "saveFile", "deleteFile" and "getWorkingDir" does not trigger process
     * updates. This can be done explicitly. The calls to the GoldenGate have changed only if commands are executed
     * using "executeCommand" or "executeObeyFile".
     *
     * @throws JAgentException
     */
    public void updateOGGProcess() throws JAgentException;


}
