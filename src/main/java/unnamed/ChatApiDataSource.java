package unnamed;

import com.fleeber.api.domain.chat.Chat;
import com.fleeber.api.domain.chat.ChatMessage;
import com.fleeber.api.domain.chat.MessageResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Client for the current profile's private chats: it lists chats and their messages, checks which
 * local chats the server no longer knows, and sends new chats and messages. On a
 * RestClientException, each call passes the exception to the error handler and returns null, or
 * rethrows it when no handler is set.
 */
public final class ChatApiDataSource implements RestClientErrorHandling {

    private RestTemplate client = new RestTemplate();
    /**
     * Ends with a slash, so endpoint paths are appended without one.
     */
    private String baseUrl = ServerUrls.of("https://api.service.example/rest/j/chats/");

    private RestErrorHandler errorHandler;

    public ChatApiDataSource() {
        // Forms are written by the form converter: the image bytes go as a multipart part.
        client.getMessageConverters().clear();
        client.getMessageConverters().add(new ByteArrayHttpMessageConverter());
        client.getMessageConverters().add(new StringHttpMessageConverter());
        client.getMessageConverters().add(new FormHttpMessageConverter());
        Strings.addConverters(client.getMessageConverters());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler handler) {
        errorHandler = handler;
    }

    private HttpHeaders acceptJson() {
        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/vnd.example.media-v1+json;charset=utf-8")));
        return headers;
    }

    public List<Chat> getChats() {
        try {
            HttpEntity<Void> entity = new HttpEntity<>(null, acceptJson());
            Chat[] chats = client.exchange(baseUrl + "list", HttpMethod.GET, entity, Chat[].class).getBody();
            return chats != null ? new ArrayList<>(Arrays.asList(chats)) : null;
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }

    public List<ChatMessage> getMessages(Long chatId) {
        try {
            HttpEntity<Void> entity = new HttpEntity<>(null, acceptJson());
            HashMap<String, Object> uriVars = new HashMap<>();
            uriVars.put("chatId", chatId);
            ChatMessage[] messages = client.exchange(baseUrl + "{chatId}/messages", HttpMethod.GET, entity, ChatMessage[].class, uriVars).getBody();
            return messages != null ? new ArrayList<>(Arrays.asList(messages)) : null;
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }

    /**
     * Sends the ids of the local chats as a JSON array and returns those the server reports
     * invalid (unknown, or without the current profile among their participants).
     */
    public List<Long> getInvalidChatIds(List<Long> chatIds) {
        try {
            HttpHeaders headers = acceptJson();
            headers.setContentType(MediaType.APPLICATION_JSON);
            HttpEntity<List<Long>> entity = new HttpEntity<>(chatIds, headers);
            Long[] invalid = client.exchange(baseUrl + "invalid", HttpMethod.POST, entity, Long[].class).getBody();
            return invalid != null ? new ArrayList<>(Arrays.asList(invalid)) : null;
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }

    /**
     * Creates a chat with its first message. The form holds "chat" and "message" (both JSON),
     * "file" (image bytes, empty without one) and "fileExtension". The answer carries the chat id
     * the server gave.
     */
    public MessageResponse postMessage(MultiValueMap<String, Object> formData) {
        try {
            HttpHeaders headers = acceptJson();
            headers.setContentType(MediaType.MULTIPART_FORM_DATA);
            HttpEntity<MultiValueMap<String, Object>> entity = new HttpEntity<>(formData, headers);
            return client.exchange(baseUrl + "post", HttpMethod.POST, entity, MessageResponse.class).getBody();
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }

    /**
     * Sends a private message to a profile, in the chat the two share. The form holds "message"
     * (JSON), "file" and "fileExtension".
     */
    public MessageResponse sendPrivateMessage(Long receiverId, MultiValueMap<String, Object> formData) {
        try {
            HttpHeaders headers = acceptJson();
            headers.setContentType(MediaType.MULTIPART_FORM_DATA);
            HttpEntity<MultiValueMap<String, Object>> entity = new HttpEntity<>(formData, headers);
            HashMap<String, Object> uriVars = new HashMap<>();
            uriVars.put("receiverId", receiverId);
            return client.exchange(baseUrl + "private/{receiverId}", HttpMethod.POST, entity, MessageResponse.class, uriVars).getBody();
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }

    /**
     * Exposes the client so callers can set its timeouts and interceptors.
     */
    public RestTemplate getClient() {
        return client;
    }
}
