/*
 * Broadcasts DTOs through SimpMessagingTemplate, which converts each one and sends it to every
 * subscriber of a fixed destination: one for update events, one for general notifications and one
 * named private. The private path is an ordinary topic, not a per-user destination, so all of its
 * subscribers receive every message.
 */
package gr.solsator.bookingservice.services;

import gr.solsator.bookingservice.dtos.MessageRequestDTO;
import gr.solsator.bookingservice.dtos.UpdateNotificationDTO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.stereotype.Service;

@Service
public class NotificationService {
    @Autowired
    private SimpMessagingTemplate messagingTemplate;

    public void sendUpdateNotification(UpdateNotificationDTO updateNotificationDTO) {
        messagingTemplate.convertAndSend("/topic/update", updateNotificationDTO);
    }

    public void sendNotification(MessageRequestDTO message) {
        messagingTemplate.convertAndSend("/topic/notifications", message);
    }

    public void sendPrivateNotification(MessageRequestDTO message) {
        messagingTemplate.convertAndSend("/topic/private/notifications", message);
    }
}
