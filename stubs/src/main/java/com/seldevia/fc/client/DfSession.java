// Stand-in for the docbase client, whose content server is not rebuilt here: a session with a docbase
// kept as a folder. Every regular file in a folder of the docbase is one dm_sysobject, except
// the files named <document name>.lock, whose trimmed text is that document's lock owner.
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class DfSession implements IDfSession
{
    private static final String LOCK_SUFFIX = ".lock";

    private final File m_docbase;

    DfSession(File docbase)
    {
        m_docbase = docbase;
    }

    public IDfSysObject getObject(DfId id) throws DfException
    {
        Optional<File> found;
        try (Stream<Path> paths = Files.walk(m_docbase.toPath(), FileVisitOption.FOLLOW_LINKS))
        {
            found = paths.map(Path::toFile).filter(DfSession::isDocument)
                    .filter(file -> objectId(file).equals(id.toString())).findFirst();
        }
        catch (IOException e)
        {
            throw new DfException(e.toString());
        }
        File document = found.orElseThrow(() -> new DfException("No object " + id));
        return () -> new ByteArrayInputStream(read(document));
    }

    /** The rows of r_object_id, r_lock_owner and i_vstamp of the documents in folderPath. */
    IDfCollection folderContents(String folderPath)
    {
        File[] files = new File(m_docbase, folderPath).listFiles();
        List<File> documents = files == null ? List.of()
                : Arrays.stream(files).filter(DfSession::isDocument).sorted()
                        .collect(Collectors.toList());
        Iterator<File> rows = documents.iterator();
        return new IDfCollection()
        {
            private File m_row;

            public boolean next()
            {
                m_row = rows.hasNext() ? rows.next() : null;
                return m_row != null;
            }

            public String getString(String attribute) throws DfException
            {
                if (attribute.equals("r_object_id"))
                {
                    return objectId(m_row);
                }
                if (!attribute.equals("r_lock_owner"))
                {
                    throw new DfException("No string attribute " + attribute);
                }
                File lock = new File(m_row.getPath() + LOCK_SUFFIX);
                return lock.exists() ? new String(read(lock), StandardCharsets.UTF_8).trim() : "";
            }

            public int getInt(String attribute) throws DfException
            {
                if (!attribute.equals("i_vstamp"))
                {
                    throw new DfException("No integer attribute " + attribute);
                }
                // In this stub i_vstamp is the file's modification time in seconds; in the real
                // client it is a counter the server raises on each save.
                return (int) (m_row.lastModified() / 1000);
            }

            // Closing releases nothing here, unlike the real client, whose close frees the
            // collection.
            public void close()
            {
            }
        };
    }

    private static boolean isDocument(File file)
    {
        return file.isFile() && !file.getName().endsWith(LOCK_SUFFIX);
    }

    /** 09 and 14 hex digits of the SHA-1 of the file's path inside the docbase. */
    private String objectId(File document)
    {
        // Ids come from the path here, so a renamed or moved file gets a new id; the real server
        // keeps an object's id for its life.
        String path = m_docbase.toPath().relativize(document.toPath()).toString()
                .replace(File.separatorChar, '/');
        try
        {
            byte[] hash = MessageDigest.getInstance("SHA-1")
                    .digest(path.getBytes(StandardCharsets.UTF_8));
            StringBuilder id = new StringBuilder("09");
            for (int i = 0; i < 7; i++)
            {
                id.append(String.format("%02x", hash[i]));
            }
            return id.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(File file) throws DfException
    {
        try
        {
            return Files.readAllBytes(file.toPath());
        }
        catch (IOException e)
        {
            throw new DfException(e.toString());
        }
    }
}
