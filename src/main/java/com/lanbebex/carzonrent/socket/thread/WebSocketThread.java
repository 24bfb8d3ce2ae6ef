/*
 * Reads WebSocket frames from a stream on a dedicated thread and delivers each complete data
 * message to the socket's listener. Fragment payloads collect in one list until a frame with the
 * final bit arrives, while control-frame payloads are read and dropped. The volatile stop flag
 * lets stopit from another thread end the loop, and any IOException stops the thread and reports
 * to the owning WebSocket.
 */
package com.lanbebex.carzonrent.socket.thread;

import com.lanbebex.carzonrent.listener.WebSocketListener;
import com.lanbebex.carzonrent.socket.WebSocket;
import com.lanbebex.carzonrent.socket.WebSocketMessage;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WebSocketThread extends Thread {
    private static final int 	MAX_ARRAY_LENGTH = Integer.MAX_VALUE - 8;
    private DataInputStream 	input 			= null;
    private WebSocket 			websocket 		= null;
    private WebSocketListener 	eventHandler 	= null;
    private volatile boolean 	stop 			= false;

    public WebSocketThread(DataInputStream input, WebSocket websocket) {
        this.input 			= input;
        this.websocket 		= websocket;
        this.eventHandler 	= this.websocket.getEventHandler();
    }

    public void run() {
        int len=0;
        long start=0;
        // Kept across loop passes so continuation frames join the earlier fragments; it is cleared
        // only after a message is delivered.
        List<Byte> dataList = new ArrayList<Byte>();
        while(!stop) {
            try {
                int header = input.readByte() & 255;
                //len 1byte..
                len 	= input.readByte();
                if(len<126) {
                    start=len;
                }
                // A length of 126 means a two-byte, big-endian, unsigned length follows; for
                // example, bytes 0x01 0x00 give 256.
                if(len==126) {
                    start = (input.readByte() & 255) << 8 | input.readByte() & 255;
                }
                // A length of 127 means an 8-byte length follows; a negative or over-cap value
                // throws, which ends the thread through handleError.
                if(len==127) {
                    start = input.readLong();
                    if (start < 0 || start > MAX_ARRAY_LENGTH) {
                        throw new IOException("Invalid frame length: " + start);
                    }
                }
                //읽기..
                for (int i = 0; i < start; i++) {
                    Byte data = input.readByte();
                    // Header bit 8 marks opcodes 8 to 15, the control frames; their payload is
                    // still consumed so the next read starts at a frame boundary.
                    if ((header & 8) == 0) {
                        dataList.add(data);
                    }
                }
                //Control frames are not data; fragments wait for the final frame..
                if ((header & 8) != 0 || (header & 128) == 0) {
                    continue;
                }
                //Convert byte list to array of Byte..
                Byte[] dataArray = dataList.toArray(new Byte[dataList.size()]);
                //Generate web socket message..
                WebSocketMessage webSocketMessage = new WebSocketMessage(dataArray);
                //Event handler trigger onMessage..
                eventHandler.onMessage(webSocketMessage);
                dataList.clear();
            }
            catch(IOException ex) {
                this.handleError();
            }
        }
    }

    public void stopit() {
        this.stop = true;
    }

    public boolean isRunning() {
        return !stop;
    }

    /* When receiver gets error, web socket thread stops. */
    private void handleError() {
        this.stopit();
        this.websocket.handleReceiverError();
    }
}
