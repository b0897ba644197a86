/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nSharedMemoryInterface of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): a shared memory (shm) interface. */
package com.pcbsys.nirvana.nAdminAPI;

public class nSharedMemoryInterface extends nInterface {
    private Integer bufferSize;
    private String directoryPath;
    private int timeout;

    public nSharedMemoryInterface(int timeout) {
        super("shm", "", 0);
        this.timeout = timeout;
    }

    @Override public String getName() { return "shm" + String.valueOf(directoryPath).hashCode(); }
    public void setBufferSize(Integer i) { bufferSize = i; }

    /** Its entry of adapters.nst: the directory as adapter, the buffer size as port. */
    @Override String[] entry() { return new String[] { "shm", getName(), directoryPath, String.valueOf(bufferSize == null ? 0 : bufferSize) }; }
    public void setDirectoryPath(String s) { directoryPath = s; }
    public void setTimeout(int i) { timeout = i; }
}
