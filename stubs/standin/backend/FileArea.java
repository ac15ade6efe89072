// Stand-in for the smart-home cloud API: image upload. The file's bytes are kept in the store and
// served back from the same server under the URL the upload answers, so Glide can load it.
package standin.backend;

import java.util.Base64;

final class FileArea implements Backend.Area {

    @Override
    public void register(Backend backend) {
        Store store = backend.store();
        // {phone, fileName, content (Base64)} -> String: the URL of the stored file
        backend.on("file/upload", call -> {
            Store.StoredFile file = new Store.StoredFile();
            file.fileName = call.need("fileName");
            file.phone = call.str("phone");
            try {
                file.bytes = Base64.getMimeDecoder().decode(call.need("content"));
            } catch (IllegalArgumentException e) {
                throw new ApiCall.Fail(ApiCall.Fail.BAD_REQUEST, "content is not Base64");
            }
            String id = Store.serial();
            store.files.put(id, file);
            return backend.fileUrl(id, file.fileName);
        });
    }
}
